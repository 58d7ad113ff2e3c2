package com.android.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class CheckInputUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
    // Letters and digits only, 6 to 20 of them.
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    public static boolean checkEmail(String email) {
        return StringUtils.isNotBlank(email) && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * True when the whole input matches the regex; false for a missing regex or input.
     */
    public static boolean isMatch(String regex, String input) {
        if (StringUtils.isEmpty(regex) || input == null) {
            return false;
        }
        try {
            return Pattern.matches(regex, input);
        } catch (Exception e) {
            ALog.e(e);
            return false;
        }
    }

    public static boolean validatePassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * True when the text holds an emoji or another symbol outside the Basic Multilingual Plane
     * (a surrogate pair), or a character from the common emoji and dingbat blocks.
     */
    public static boolean isEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (Character.isSurrogate(c)
                    || (c >= 0x2600 && c <= 0x27BF)
                    || (c >= 0x2B00 && c <= 0x2BFF)
                    || c == 0x200D || c == 0x20E3
                    || (c >= 0xFE00 && c <= 0xFE0F)) {
                return true;
            }
        }
        return false;
    }
}
