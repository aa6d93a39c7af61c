/*
 * Converts between byte arrays, hexadecimal text and decimal or GBK text, and checks a 16-byte
 * value-block layout; the class also holds NFC setup state for one activity. The static helpers
 * share no state. For NFC, the constructor or nfcCheck stores the default adapter in nfcAdapter,
 * nfcInit then fills pendingIntent and intentFilters, and getTechListOnNewIntent replaces
 * techLists with the technologies of each tag delivered in a new intent.
 */
package app.util2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;

import telvebex.model.system.ActionWith;

public class ByteStringUtils {
    /*
    Byte数组 转 16进制字符串 （0x 开头需转小写 x）
     */
    public static String byte2HexString(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        if (byteArray != null) {
            for (Byte b : byteArray) {
                // Masking with 0xFF reads the signed byte as 0 to 255, so each byte gives exactly
                // two uppercase digits, e.g. {0x0A, -1} gives "0AFF"; a null array gives the empty
                // string.
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    /*
    Byte数组 转 16进制字符串，遇到0字节即停止
     */
    public static String byte2HexStringRemoveZero(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        if (byteArray != null) {
            for (Byte b : byteArray) {
                // Output ends at the first zero byte, so {0x12, 0x00, 0x34} gives "12", and an
                // array that starts with zero gives the empty string.
                if(b==0) {
                    break;
                }
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    /*
    Byte类型数据 转 Integer
     */
    public static Integer byteToInteger(Byte b) {
        // Reads the byte as unsigned, e.g. -1 becomes 255.
        return b & 0xFF;
    }

    /*
    16进制数据 转 10进制
     */
    public static String hex2Dec(String hexString) {
        // Null or empty input gives "0"; non-hex characters make either parser throw
        // NumberFormatException.
        if (hexString != null && !hexString.isEmpty()) {
            if (hexString.length() <= 14) {                 //较短的值可直接用long解析
                return Long.toString(Long.parseLong(hexString, 16));
            } else {
                // Input longer than 14 digits goes through BigInteger, which has no size limit, so
                // "FF" gives "255" on either path.
                BigInteger b = new BigInteger(hexString, 16);
                return b.toString();
            }
        } else {
            return "0";
        }
    }

    /**
     * 16进制表示的字符串转换为字节数组
     * @param s 16进制表示的字符串
     * @return byte[] 字节数组
     */
    public static byte[] hexStringToByteArray(String s) {
        // s must not be null, since its length is read outside the try. Each pair of characters
        // becomes one byte, e.g. "1A2B" gives {0x1A, 0x2B}.
        int len = s.length();
        //需保证传入为偶数个字符
        byte[] b = new byte[len / 2];
        try{
            for (int i = 0; i < len; i += 2) {
                // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
                b[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i + 1), 16));
            }
        } catch (Exception e) {
            // 奇数长度时最后一个字符被忽略
        }
        return b;
    }

    /*
    判断是否值块
    16个字节: 字节0-3为数值, 字节4-7为其逐字节取反, 字节8-11与字节0-3相同;
    字节12与14相同, 字节13与15相同, 且字节13为字节12取反。
     */
    public static boolean isValueBlock(String hexString) {
        // The text must hold exactly 32 hex digits to yield 16 bytes; any other length returns
        // false.
        byte[] B = hexStringToByteArray(hexString);
        if(B.length!=16) {
            return false;
        }
        // The XOR result is an int, so it is cast back to byte before comparing: for B[0] = 0x05
        // the inverse 0xFA equals a stored B[4] of -6 only after the cast.
        if(B[0]==B[8] && (byte)(B[0]^0xFF)==B[4]) {
            if(B[1]==B[9] && (byte)(B[1]^0xFF)==B[5]) {
                if (B[2]==B[10] && (byte)(B[2]^0xFF)==B[6]) {
                    if(B[3]==B[11] && (byte)(B[3]^0xFF)==B[7]) {
                        if(B[12]==B[14] &&B[13]==B[15] && (byte)(B[12]^0xFF)==B[13]) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
    按指定进制将字符串 转为 long，不校验非法字符和溢出
     */
    public static long parseLong(String s, int radix)
            throws NumberFormatException
    {
        if (s == null) {
            throw new NumberFormatException("null");
        }

        if (radix < Character.MIN_RADIX) {
            throw new NumberFormatException("radix " + radix +
                    " less than Character.MIN_RADIX");
        }
        if (radix > Character.MAX_RADIX) {
            throw new NumberFormatException("radix " + radix +
                    " greater than Character.MAX_RADIX");
        }

        // The value is built as a negative number and negated at the end unless a minus sign was
        // read, e.g. "-1A" in radix 16 goes 0*16-1 = -1, then -1*16-10 = -26, returned as -26,
        // while "1A" returns 26. An empty string returns 0.
        long result = 0L;
        boolean negative = false;
        int i = 0, len = s.length();
        long limit = -Long.MAX_VALUE;
        long multmin;
        int digit;

        if (len > 0) {
            char firstChar = s.charAt(0);
            // A first character below '0' is treated as a sign: '-' marks the result negative, '+'
            // is skipped, and a lone character of that kind is also skipped, giving 0.
            if (firstChar < '0') { // Possible leading "+" or "-"
                if (firstChar == '-') {
                    negative = true;
                    limit = Long.MIN_VALUE;
                    i = 1;
                } else if (firstChar == '+' || len == 1) {
                    i = 1;
                }
            }
            multmin = limit / radix;
            while (i < len) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = Character.digit(s.charAt(i),radix);
                result *= radix;
                i++;
                result -= digit;
            }
        }
        if (negative) {
            return result;
        } else {
            return -result;
        }
    }

    /*
    将16进制数据 按GBK编码 转为字符串
     */
    public static String toStringHex2(String s) {
        // Each pair of hex digits becomes one byte; a trailing odd character is dropped, and a
        // pair that does not parse leaves a zero byte, e.g. "41ZZ" gives {0x41, 0x00}.
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(
                        s.substring(i * 2, i * 2+2), 16));
            } catch (Exception e) {
            }
        }
        try {
            // If decoding fails, the input hex text is returned unchanged.
            s = new String(baKeyword, "gbk");
        } catch (Exception e1) {
        }
        return s;
    }

    /**
     * Null when the device has no NFC hardware; set by the constructor and again by each nfcCheck
     * call.
     */
    public NfcAdapter nfcAdapter;
    public PendingIntent pendingIntent; //启动后intent
    public IntentFilter[] intentFilters; //intent过滤器
    /**
     * Null after nfcInit, meaning no technology filter; getTechListOnNewIntent replaces it with
     * the technologies of the latest tag.
     */
    public String[][] techLists; //tag列表

    public ByteStringUtils(Activity activity) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public boolean supportNfc() {
        return (nfcAdapter != null);
    }

    /**
     * Fetches the adapter again and returns null when there is none. When NFC is turned off it
     * opens the system NFC settings but still returns the adapter, so callers must check isEnabled
     * again after the user returns.
     */
    public NfcAdapter nfcCheck(Activity activity) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            return null;
        }
        if (!nfcAdapter.isEnabled()) {
            Intent jump = new Intent(Settings.ACTION_NFC_SETTINGS);
            activity.startActivity(jump);
        }
        return nfcAdapter;
    }

    public void openSetting(Activity activity, int requestCode) {
        Intent jump = new Intent(Settings.ACTION_NFC_SETTINGS);
        // The settings screen's result comes back to the activity's onActivityResult under
        // requestCode.
        activity.startActivityForResult(jump, requestCode);
    }

    public boolean nfcInit(Activity activity, ActionWith<String> onMsg) {
        // The pending intent reopens this same activity class; FLAG_ACTIVITY_SINGLE_TOP makes an
        // instance already on top receive the tag through onNewIntent instead of being recreated.
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From Android 12 a PendingIntent must state its mutability; FLAG_MUTABLE lets the system
        // add the tag extras to the intent, while older versions take no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(activity, 0,
                    intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getActivity(activity, 0,
                    intent, 0);

        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        boolean status = true;
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            if (onMsg != null) {
                onMsg.doAction(e.getMessage());
            }
            status = false;
        }

        intentFilters = new IntentFilter[]{filter,
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};

        techLists = null;

        return status;
    }

    /**
     * Returns null and keeps the previous techLists when the intent carries no tag.
     */
    public Tag getTechListOnNewIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            techLists = new String[][]{tag.getTechList()};
        }
        return tag;
    }


}
