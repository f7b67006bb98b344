package com.bravitor.c01.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the BLE link (AES/ECB/PKCS5Padding). Frames carry the ciphertext's 16-byte blocks with the
 * plaintext's valid length (DatagramAssembler); decrypt returns the exact plaintext, whose length the
 * command decoders read (DeviceInfoCommand, LoginCommand, PasswordCommand).
 * The seed key enciphers the key exchange (random A from the lock, A + B back); the callback key
 * (half of A, half of B) enciphers everything after it, until the link ends.
 */
public class AesUtils {

    /**
     * Seed for locks without a session key. The vendor's key is not part of this code: this is a
     * plain test key that the app and its own stand-in lock share, not a real lock's key.
     */
    public static final byte[] defaultKey = {
            0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
            0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F};

    private static byte[] seed = defaultKey;
    private static byte[] callbackKey;

    public static byte[] encrypt(byte[] key, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * Null when the key or data is missing, the key is not a valid AES key or (decrypt) the padding does
     * not check out, as with a wrong key.
     */
    private static byte[] crypt(int mode, byte[] key, byte[] data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Logger2.error("AES " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed: " + e);
            return null;
        }
    }

    public static byte[] generateRandomKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    public static byte[] getSeed() {
        return seed;
    }

    public static void setSeed(byte[] key) {
        seed = key;
    }

    public static byte[] getCallbackKey() {
        return callbackKey;
    }

    public static void saveCallbackKey(byte[] key) {
        callbackKey = key;
    }

    public static void clearCallbackKey() {
        callbackKey = null;
    }
}
