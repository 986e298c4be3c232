/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, and carries the
 * ciphertext as lowercase hex. A text seed is cut or padded to 16 characters to form the key, and
 * one shared IV array is used for every call. The Context overloads get the seed from getKey,
 * print any GeneralSecurityException and return null; the String overloads throw instead. encrypt
 * turns text into UTF-8 bytes, then ciphertext, then hex, and decrypt reverses that path.
 */
package com.valtavo.crypto;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
    public static boolean enabled = true;
    /**
     * encryptBytes and decryptBytes both receive this same array, which is what lets decrypt undo
     * encrypt; this class never writes to it.
     */
    private final static byte[] iv = new byte[16];

    // The seed is cut or padded with '0' to exactly 16 characters
    private static SecretKeySpec buildKey(String key) throws UnsupportedEncodingException {
        // For example, "abc" becomes "abc0000000000000". The result is a 16-byte AES-128 key only
        // when all 16 characters are ASCII, since other characters take several UTF-8 bytes.
        if (key.length() > 16) {
            key = key.substring(0, 16);
        } else {
            for (int i = key.length(); i < 16; i++) {
                key += "0";
            }
        }
        byte[] raw = key.getBytes("UTF-8");
        return new SecretKeySpec(raw, "AES");
    }


    public static String encrypt(Context context, String cleartext) {
        try {
            return encrypt(getKey(context), cleartext);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // Callers get null whenever the cipher step fails.
        return null;
    }

    public static String encrypt(String seed, String cleartext) throws GeneralSecurityException {
        try {
            final SecretKeySpec skeySpec = buildKey(seed);
            // Padding fills up to the next 16-byte block and always adds at least one byte: 20
            // bytes of text give 32 bytes of ciphertext and 64 hex characters.
            final byte[] cleartextBytes = cleartext.getBytes("UTF-8");

            final byte[] encryptedBytes = encryptBytes(skeySpec, iv, cleartextBytes);
            return toHex(encryptedBytes);
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    public static byte[] encryptBytes(SecretKeySpec skeySpec, byte[] iv, byte[] cleartextBytes)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(cleartextBytes);
    }


    public static String decrypt(Context context, String encrypted) {
        try {
            return decrypt(getKey(context), encrypted);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String seed, String encrypted) throws GeneralSecurityException {
        try {
            final SecretKeySpec skeySpec = buildKey(seed);
            // The input must be the even-length hex that toHex produces; fromHex drops an odd
            // trailing character.
            final byte[] encryptedBytes = fromHex(encrypted.toCharArray());

            // A wrong seed or altered ciphertext usually fails the padding check here with a
            // BadPaddingException.
            final byte[] decryptedBytes = decryptBytes(skeySpec, iv, encryptedBytes);
            return new String(decryptedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }


    public static byte[] decryptBytes(SecretKeySpec skeySpec, byte[] iv, byte[] encryptedBytes)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));

        return cipher.doFinal(encryptedBytes);
    }

    // Lowercase hex, high nibble first
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int len = data.length;
        int high = 0;
        for (int i = 0; i < len; i++) {
            // The shift works on the sign-extended int, so the & 0x0F keeps only the top nibble:
            // byte 0xA3 (-93) yields 10, written as 'a'.
            high = ((data[i] >>> 4) & 0x0F);

            int f = 0;
            // Runs exactly twice per byte. The first pass writes the high nibble and loads the low
            // one, and f++ == 1 stops the loop after the second, so 0xA3 gives "a3".
            while (true) {
                if ((0 <= high && high <= 9))
                    sb.append((char) (48 + high));
                else
                    sb.append((char) (97 + high - 10));
                high = data[i] & 0x0F;
                if (f++ == 1)
                    break;
            }
        }
        return sb.toString();
    }

    public static byte[] fromHex(char hexString[]) {
        int length = hexString.length / 2;
        byte raw[] = new byte[length];
        for (int i = 0; i < length; i++) {
            int high = Character.digit(hexString[i * 2], 16);
            int low = Character.digit(hexString[i * 2 + 1], 16);
            // For example, "a3" gives 10 << 4 | 3 = 163, which becomes -93 so that it fits a
            // signed byte as 0xA3.
            int value = (high << 4) | low;
            if (value > 127)
                value -= 256;
            raw[i] = (byte) value;
        }
        return raw;
    }


    /**
     * Returns the same seed on every call; the Context argument is not read.
     */
    private static String getKey(Context application) {
        return "EBg/WiG1zpX1mDDpELCbp/+bjG8=";
    }
}
