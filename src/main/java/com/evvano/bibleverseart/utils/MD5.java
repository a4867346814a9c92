/*
 * Keeps one MessageDigest for its whole life: Update adds bytes, asHex reads the current digest
 * without ending it, and Final ends the digest and resets it.
 */
package com.evvano.bibleverseart.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the text fed in through Update.
 */
public class MD5 {
    private final MessageDigest digest;

    public MD5() {
        try {
            // Every Java platform must provide MD5, so this failure is rethrown unchecked.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null charset uses the platform's default.
     */
    public void Update(String text, String charset) throws UnsupportedEncodingException {
        // The same text in different charsets gives different bytes, and so a different digest.
        digest.update(charset == null ? text.getBytes() : text.getBytes(charset));
    }

    /**
     * Lower-case hex digest of what was fed in so far; more text may still follow.
     */
    public String asHex() {
        byte[] bytes;
        try {
            bytes = ((MessageDigest) digest.clone()).digest();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff and padding to two digits turns byte -1 into "ff" and 10 into
            // "0a", giving 32 characters for MD5.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Ends the digest and resets it.
     */
    public byte[] Final() {
        return digest.digest();
    }
}
