/*
 * Encrypts and decrypts UTF-8 strings with AES, carrying the ciphertext as Base64 without line
 * breaks. The constructor fixes the key and the optional IV once. Each encrypt or decrypt call
 * builds a fresh Cipher through cipher(), so an instance holds no cipher state between calls.
 */
package com.quanovex.androidframework.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，密文为Base64。没有iv时使用ECB，否则CBC
 */
public class AES {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private SecretKeySpec key;
    private IvParameterSpec iv;

    public AES(String key) {
        // The one-argument form uses a 128-bit key and no IV, which means ECB mode.
        this(key, 128, null);
    }

    /**
     * @param key 密钥，按bit/8字节补0或截断
     * @param bit 128、192或256
     * @param iv  向量，为null时使用ECB
     */
    public AES(String key, int bit, String iv) {
        // For example, with bit 128 a key of 20 UTF-8 bytes keeps only its first 16 bytes.
        this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), bit / 8), "AES");
        if (iv != null) {
            // The IV is always 16 bytes, which is the AES block size, whatever the key length.
            this.iv = new IvParameterSpec(Arrays.copyOf(iv.getBytes(UTF8), 16));
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher;
        if (iv == null) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
        } else {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, iv);
        }
        return cipher;
    }

    public String encrypt(String data) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public String decrypt(String data) throws Exception {
        // A wrong key or IV, or damaged ciphertext, surfaces as an exception from doFinal or from
        // Base64.decode.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
    }
}
