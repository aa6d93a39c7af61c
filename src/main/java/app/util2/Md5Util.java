/*
 * Computes MD5 digests as 32-digit lowercase hex text, either of a file's bytes or of a string
 * encoded in a named charset. A failure to get the algorithm, read the file or encode the string
 * returns the empty string.
 */
package app.util2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String getFileMD5(String file) {
        MessageDigest messageDigest = null;
        try {
            messageDigest= MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            return StringUtils.emptyString();
        }
        try (FileInputStream fileInputStream = new FileInputStream(file)) {

            // The DigestInputStream feeds every byte it reads into messageDigest, so the loop
            // below only has to read the file to the end.
            InputStream digestInputStream=new DigestInputStream(fileInputStream, messageDigest);

            byte[] buffer = new byte[1024];
            int readCount = 0;
            while ((readCount = digestInputStream.read(buffer)) != -1) { // 读取时同步计算摘要
            }
            digestInputStream.close();

            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (IOException ex) {
            return StringUtils.emptyString();
        }
    }

    public static String getMD5Code(String orig) {
        // Uses the GB2312 charset, so any non-ASCII text hashes differently than under UTF-8.
        return getMD5Code(orig,"gb2312");
    }

    public static String getMD5Code(String orig, String encoding) {
        // If the algorithm or the encoding is unavailable, the empty string is returned,
        // not a hash.
        String md5code = StringUtils.emptyString();
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // orig must not be null; a NullPointerException here is not caught.
            md.update(orig.getBytes(encoding));
            byte[] b = md.digest();

            StringBuilder buf = new StringBuilder();
            int i;
            for (int offset = 0, bLen = b.length; offset < bLen; offset++) {
                i = b[offset];
                // Maps the signed byte to 0 to 255 and pads single digits, e.g. -1 gives "ff" and
                // 10 gives "0a".
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            md5code = buf.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
        }
        return md5code;
    }
}
