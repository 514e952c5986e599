package com.tallevel.voicechanger.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the values the app stores in its settings. The key comes from the password and the
 * package name. The same input always gives the same output, so a stored key can be found again
 * by encrypting its name; the output is Base64 text.
 */
public class StringCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(Context context, String text, String password, int version) throws Exception {
        byte[] encrypted = cipher(context, password, version, Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(Context context, String text, String password, int version) throws Exception {
        byte[] decrypted = cipher(context, password, version, Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(decrypted, UTF8);
    }

    /**
     * Version 1: AES-128 in CBC mode, key and IV from the SHA-256 of package name and password.
     */
    private static Cipher cipher(Context context, String password, int version, int mode) throws Exception {
        if (version != 1) {
            throw new IllegalArgumentException("Unknown cipher version " + version);
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((context.getPackageName() + ":" + password).getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"), new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }
}
