/*
 * Encrypts a string with DES and returns the ciphertext as single-line Base64 text, or null when
 * anything fails.
 */
package com.quavator.huaningnews.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of the statistics data.
 */
public class DesUtil {

    //DES/ECB/PKCS5Padding 加密，Base64 无换行输出；失败返回 null
    public static String encrypt(String data, String key) {
        try {
            // DESKeySpec uses only the first 8 UTF-8 key bytes and throws for fewer, which ends in
            // the null return.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Padding rounds up to whole 8-byte blocks: 3 input bytes give 8 cipher bytes and 12
            // Base64 characters, exactly 8 give 16.
            byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
