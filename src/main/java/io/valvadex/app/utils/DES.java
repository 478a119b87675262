/*
 * Wraps one DES key for symmetric string encryption. The constructor derives the key once, and
 * encrypt and decrypt each build a fresh Cipher from it, so calls share no cipher state.
 */
package io.valvadex.app.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding with the first 8 bytes of the key. Cipher text is Base64 (NO_WRAP) of the
 * UTF-8 plain text. On any failure encrypt and decrypt return "".
 */
public class DES {
    private SecretKey secretKey;

    public DES(String key) {
        // A null key, or one whose UTF-8 form has fewer than 8 bytes, makes the constructor catch
        // the exception and leave secretKey null. Each later init then fails, and the call returns
        // an empty string.
        try {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
            secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encrypt(String str) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String decrypt(String str) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
