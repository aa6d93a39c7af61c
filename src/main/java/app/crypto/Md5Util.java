/*
 * Computes MD5 digests as 32-character lowercase hex strings, either of a string encoded with a
 * chosen charset or of a file's bytes. The one-argument string overload supplies the charset from
 * the static field. The string and file paths both emit two hex digits per byte, so their results
 * can be compared directly. Failures are swallowed and returned as an empty string instead of an
 * exception.
 */
package app.crypto;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.StringUtils;

/**
 * MD5 related functions
 */
public class Md5Util {
    /**
     * Default charset for the one-argument overload; non-ASCII text gives a different digest under
     * another charset, so digests meant to match must use the same one.
     */
    private static final String platformCharset = "gb2312";

    /**
     * 生成MD5
     */
    public static String getMD5Code(String message) {
        return getMD5Code(message, Md5Util.platformCharset);
    }

    /**
     * 生成MD5
     */
    public static String getMD5Code(String message, String charsetName) {
        String resultString = null;
        try {
            // If the algorithm or charset is unavailable, the empty string is returned. A null
            // message throws.
            resultString = StringUtils.emptyString();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes(charsetName));
            resultString = "";
            byte[] b = md.digest();
            for (byte value : b) {
                // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; for example
                // byte -1 becomes 255 and appends "ff".
                int i = value;
                if (i < 0) {
                    i += 256;
                }
                // Values below 16 produce a single hex digit, so a "0" is prefixed to keep two
                // digits per byte, e.g. 10 becomes "0a".
                if (i < 16) {
                    resultString = resultString + "0";
                }
                resultString += Integer.toHexString(i);
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
        }
        return resultString;
    }


    /**
     * get file md5
     */
    public static String getFileMD5(String file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return StringUtils.emptyString();
        }

        // A missing or unreadable file lands in the IOException catch and yields the empty string.
        try (FileInputStream fis = new FileInputStream(file)) {
            // Each read through the wrapper feeds the bytes into digest, so the loop only has to
            // drain the stream in 1024-byte chunks.
            DigestInputStream dis = new DigestInputStream(fis, digest);
            byte[] buffer = new byte[1024];
            //read file data
            while (dis.read(buffer) != -1) {
            }
            dis.close();

            byte[] md5 = digest.digest();

            StringBuilder builder = new StringBuilder();
            for (byte b : md5) {
                // Masking with 0xff gives the unsigned value, and %02x pads it to two lowercase
                // digits, matching getMD5Code's output.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (IOException ignored) {
        }
        return StringUtils.emptyString();
    }

}
