/*
 * Static hashing and decryption helpers. md5 turns a string into a lowercase hex digest, and
 * sha256 returns the raw 32-byte digest. decrypt reverses a Base64 AES ciphertext using a key the
 * caller supplies. Both digests hash the string's bytes in the platform default charset.
 */
package com.meldafen.app.helpers;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.encoders.Base64;

public class Crypto {
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF widens the signed byte to 0..255, so -1 becomes "ff" rather
                // than "ffffffff". A value below 16, such as 0x0a giving "a", is then left-padded
                // to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString().replaceAll("I", "i").toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a missing algorithm, makes the method return an empty string.
        return "";
    }

    public static final byte[] sha256(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(s.getBytes());
            return digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the result is null, so callers must check for it before using the bytes.
        return null;
    }

    public static String decrypt(String message, byte[] password) {
        String clear = null;
        if (message != null) {
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(password, "AES");
                // With NoPadding, the decoded ciphertext must be a whole number of 16-byte blocks,
                // and the key must be 16, 24 or 32 bytes. Any error, including bad Base64, is
                // swallowed and the method returns null.
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                byte[] original = cipher.doFinal(Base64.decode(message));
                // trim strips leading and trailing characters at or below a space. That includes
                // any zero bytes that fill out the last block.
                clear = new String(original, "UTF-8").trim();
            } catch (Exception e) {
            }
        }
        return clear;
    }
}
