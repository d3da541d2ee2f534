package com.melvivik.pearsonlibv2.utils;

import java.util.Random;

public class GeneralHelpers {

    public static final char[] chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMONPQRSTUVWXYZ".toCharArray();

    /**
     * Creates and returns an alphabetic string with the specified length.
     * @param num the number of characters
     * @return string
     */
    public static String generateRandomString(int num) {
        return GeneralHelpers.generateRandomString(null, num);
    }

    /**
     * Creates and returns an alphabetic string with the specified length
     * and prefix.
     * @param prefix the string prefix
     * @param num the number of characters in the string following the prefix
     * @return the alphabetic string with the prefix
     */
    public static String generateRandomString(String prefix, int num) {
        // Each character is drawn on its own from chars (52 letters) using a new Random per call.
        Random rand = new Random();
        StringBuilder str = new StringBuilder();
        // A num of zero or below skips the loop, so only the prefix, or an empty string when
        // prefix is null, comes back.
        for (int i = 0; i < num; i++) {
            str.append(chars[rand.nextInt(chars.length)]);
        }

        if (prefix != null) {
            return prefix + str.toString();
        } else {
            return str.toString();
        }
    }
}
