/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters through Hex.
 */
package com.quanovex.androidframework.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * UTF-8字节的MD5，32位小写16进制
     */
    public static String md5Hex(String data) {
        try {
            return Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(data.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is not expected to run.
            // Rethrowing it unchecked keeps the method signature free of checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
