/*
 * Checks Crypto's digests against fixed expected values. It also checks decrypt on a message built
 * here with the JDK: AES in ECB mode without padding, keyed by the SHA-256 of a passphrase.
 */
package com.meldafen.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoTest {

    @Test
    public void digests() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Crypto.md5("a"));
        // sha256 returns raw bytes. BigInteger with signum 1 reads them as unsigned, and %064x
        // pads to 64 hex digits, so leading zero bytes are kept.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                String.format("%064x", new BigInteger(1, Crypto.sha256("abc"))));
    }

    @Test
    public void decryptGivesTrimmedTextOrNull() throws Exception {
        byte[] key = Crypto.sha256("secret");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // NoPadding needs whole 16-byte blocks, so the 24-byte text is zero-filled to 32 bytes.
        // The expected result has no trailing zeros, so decrypt is expected to trim them.
        byte[] text = new byte[32];
        byte[] hello = "hello, world: 0123456789".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(hello, 0, text, 0, hello.length);
        String message = Base64.getEncoder().encodeToString(cipher.doFinal(text));

        assertEquals("hello, world: 0123456789", Crypto.decrypt(message, key));
        // Null input gives null rather than an exception, and so does the malformed message below.
        assertNull(Crypto.decrypt(null, key));
        assertNull(Crypto.decrypt("c2hvcnQ=", key));
    }
}
