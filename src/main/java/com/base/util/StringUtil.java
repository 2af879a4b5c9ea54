/*
 * Validates user input with regular expressions after a shared blank check, so null, empty or
 * whitespace-only input is rejected by every validator.
 */
package com.base.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isEmptyString(String sv) {
        if (sv == null || "".equals(sv.trim()))
            return true;
        else
            return false;
    }

    public static boolean isPassword(String sv) {
        if (isEmptyString(sv))
            return false;

        Pattern pattern_chinese = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher_chinese = pattern_chinese.matcher(sv);
        // A password needs 6 to 12 non-whitespace characters and none from U+4E00 to U+9FA5, so
        // "abc123" passes and "abc 123" fails.
        Pattern pattern_space = Pattern.compile("^\\S{6,12}$");
        Matcher matcher_space = pattern_space.matcher(sv);
        if (matcher_chinese.find() || !matcher_space.matches())
            return false;
        else
            return true;
    }

    public static boolean isMobileNO(String mobiles) {
        if (isEmptyString(mobiles))
            return false;

        // matches() needs the whole string to fit one alternative, so any run of 7 to 13 digits is
        // accepted, such as "1234567".
        String telRegex = "^\\d{7}|\\d{8}|\\d{9}|\\d{10}|\\d{11}|\\d{12}|\\d{13}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    public static boolean isEmail(String str) {
        if (isEmptyString(str))
            return false;

        String check = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(str);
        return matcher.matches();
    }

}
