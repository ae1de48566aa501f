package com.fenbetia.talkypenlibrary.aes;

import android.util.Base64;

import com.fenbetia.common.util.ControlUtils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and iv of ControlUtils (sKey, ivParameter), each taken as
 * UTF-8 bytes and padded with zero bytes to 16 when shorter. Cipher text is standard Base64
 * without line breaks. Failures are printed and give null.
 */
public class AESOperator {
    private static AESOperator mInstance;
    /**
     * When true, OkHttpUtils2.AES writes every "=" of the cipher text as "@".
     */
    public boolean isLinux = false;

    public static AESOperator getInstance() {
        if (mInstance == null) {
            synchronized (AESOperator.class) {
                if (mInstance == null) {
                    mInstance = new AESOperator();
                }
            }
        }
        return mInstance;
    }

    // 加密
    public String encrypt(String content) {
        try {
            byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Used for "msg" by OkHttpUtils2.ZCAES: the same cipher and key as encrypt; ZCAES only leaves
     * "=" as it is.
     */
    public String zcencrypt(String content) {
        return encrypt(content);
    }

    // 解密; "@" is read back as "=", so isLinux text decrypts too.
    public String decrypt(String content) {
        try {
            byte[] encrypted = Base64.decode(content.replace("@", "="), Base64.DEFAULT);
            return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(encrypted), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Cipher getCipher(int mode) throws Exception {
        ControlUtils controlUtils = ControlUtils.getInstance();
        SecretKeySpec key = new SecretKeySpec(pad(controlUtils.sKey.getBytes("UTF-8")), "AES");
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(controlUtils.ivParameter.getBytes("UTF-8"), 16));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }

    private static byte[] pad(byte[] bytes) {
        return bytes.length < 16 ? Arrays.copyOf(bytes, 16) : bytes;
    }
}
