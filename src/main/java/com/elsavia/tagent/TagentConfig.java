package com.elsavia.tagent;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import com.elsavia.tool.TagentLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Collector configuration, handed to the file store and the uploader: the cipher of the stored
 * lines and the network timeout.
 */
public class TagentConfig {
    /**
     * Connect and read timeout of an upload, in milliseconds.
     */
    public int timeout = 10000;
    /**
     * Null when no key could be derived. encrypt then always returns "".
     */
    private final SecretKeySpec key;

    public TagentConfig(Context context) {
        SecretKeySpec digestKey = null;
        try {
            // AES-256 key: SHA-256 of the app's package name.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            digestKey = new SecretKeySpec(digest, "AES");
        } catch (Throwable t) {
        }
        this.key = digestKey;
    }

    /**
     * Encrypts one stored line: Base64 of a random IV followed by the AES/CBC cipher text. Returns
     * "" when it cannot encrypt, which the caller counts as a failed save.
     */
    public final String encrypt(String plain) {
        // Empty input also gives "", the same result as a failure.
        if (plain == null || plain.isEmpty() || this.key == null) return "";
        try {
            // A fresh IV for each line makes equal plain texts store differently. CBC needs a
            // 16-byte IV, the AES block size.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Example: 20 bytes of plain text pad to 32 bytes, giving 48 bytes with the IV and 64
            // Base64 characters.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            // NO_WRAP keeps the result on one line, which the file store's '\n' split requires.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Throwable t) {
            TagentLog.log("TagentModel", "encrypt fail: " + t);
            return "";
        }
    }
}
