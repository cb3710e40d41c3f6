/*
 * Computes MD5 digests as lower-case hex, both for strings and for whole files read in chunks.
 */
package com.valrovan.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * MD5 is required on every Java platform, so the checked exception is turned into an unchecked
     * one.
     */
    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff keeps negative bytes from printing sign-extended. %02x pads, so
            // byte 0x0a gives "0a" and every byte gives two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Lower-case hex md5 of the text's UTF-8 bytes.
     */
    public static String getMd5(String text) {
        return hex(md5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * True when the file's md5 is the given one (case ignored); false when it cannot be read.
     */
    public static boolean checkMd5(File file, String md5) {
        MessageDigest digest = md5();
        // The file is read 8192 bytes at a time so memory stays bounded for large files; only the
        // bytes actually read go into the digest.
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            return false;
        }
        return hex(digest.digest()).equalsIgnoreCase(md5);
    }
}
