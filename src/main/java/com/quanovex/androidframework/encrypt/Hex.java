/*
 * Turns a byte array into lowercase hex, two characters per byte, with the high nibble first.
 */
package com.quanovex.androidframework.encrypt;

public class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 字节数组转换为小写的16进制字符串
     */
    public static String encodeHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask removes the sign extension from the shift. For example, byte 0xA5 (-91)
            // gives index 10 and then index 5, which produces "a5".
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }
}
