/*
 * Builds a string of the given length from the 62 digits and ASCII letters, picking each character
 * independently with java.util.Random.
 */
package xtom.frame.util;

import java.util.Random;

public class RandomStringUtil {
    public static String randomString(int length) {
        String randomstr = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer sb = new StringBuffer();// StringBuffer是可变字符串，String的字符串是不可变的
        Random rand = new Random();// 随机数生成器
        int range = randomstr.length();
        // A zero or negative length returns the empty string.
        for (int i = 0; i < length; i++) {
            sb.append(randomstr.charAt(rand.nextInt(range)));
        }
        return sb.toString();
    }

}
