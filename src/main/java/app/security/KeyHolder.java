/*
 * One public static, mutable six-byte array shared across the process.
 */
package app.security;

public class KeyHolder {

    public static byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0};

}
