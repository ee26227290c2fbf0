/*
 * Checks two rules the account API relies on: createSign yields the same digest as MD5Util.md5, so
 * login and registration hashes agree, and text encrypted by RSAUtil with APIConfig's public key
 * decrypts with the server's private key file.
 */
package com.elnolor.utils.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.elnolor.network.base.APIConfig;
import com.elnolor.utils.StringUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CredentialsTest {

    @Test
    public void loginHashEqualsRegistrationHash() {
        // login and change password send createSign, directRegister sends md5: one hash, or a new user cannot sign in
        assertEquals(MD5Util.md5("Secret#1"), StringUtil.createSign("Secret#1"));
        // Pins createSign to one fixed digest, so a change of hash fails here.
        assertEquals("5f933566e6a228758725650790720349", StringUtil.createSign("password"));
    }

    @Test
    public void serverKeyDecryptsWhatTheAppEncrypts() throws Exception {
        // The key file holds Base64 PKCS#8 text; trimming drops a trailing newline that the
        // decoder would reject.
        String privateKey = new String(Files.readAllBytes(Paths.get("stubs/cloud/src/main/resources/account-rsa-private.txt")), StandardCharsets.US_ASCII).trim();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));

        // The '+' checks that such characters survive the encrypt and decrypt round trip.
        String email = "user+tag@mail.example";
        String sent = RSAUtil.encryptByCertificate(email, APIConfig.getPublicKey());
        // Guards against the text being sent unencrypted.
        assertNotEquals(email, sent);
        assertEquals(email, new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8));
    }
}
