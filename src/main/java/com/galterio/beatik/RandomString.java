/*
 * Appends a requested number of random lowercase letters and digits to a prefix, drawing each from
 * one Random per instance.
 */
package com.galterio.beatik;

import java.util.Random;

public class RandomString {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private final Random random = new Random();

    /**
     * Returns prefix followed by length random lowercase letters and digits.
     */
    public String getRandomString(int length, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        // Zero or negative length returns just the prefix.
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
