package com.jalribex.limicampus.util;

public class StringUtils {

    /**
     * True when every character is an ASCII digit. The empty string passes, so callers check it
     * separately; null fails.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]*");
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3-9, then nine digits.
     */
    public static boolean isPhoneNumber(String str) {
        return str != null && str.matches("1[3-9][0-9]{9}");
    }

    /**
     * A CJK ideograph (basic block, extension A or compatibility block).
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * True when every character is Chinese, e.g. "张三" but not "张Li".
     */
    public static boolean isChinese(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!isChinese(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * An ASCII letter, a-z or A-Z.
     */
    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * True when every character is an ASCII letter.
     */
    public static boolean isLetter(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!isLetter(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
