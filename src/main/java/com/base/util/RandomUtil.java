/*
 * Builds random strings by picking characters uniformly from a fixed alphabet, and random ints,
 * using a new java.util.Random on each call.
 */
package com.base.util;

import java.util.Random;

public class RandomUtil {

    private static final String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String baseNumber = "0123456789";

    /**
     * Each of length picks draws from 62 letters and digits; zero or negative length yields an
     * empty string.
     */
    public static String getRandomStr(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    public static String getRandomNumber(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(baseNumber.length());
            sb.append(baseNumber.charAt(number));
        }
        return sb.toString();
    }

    public static int getRandomInt(int i) {
        Random random = new Random();
        // Returns a value from 0 to i-1; i must be positive or nextInt throws
        // IllegalArgumentException.
        return random.nextInt(i);
    }


}
