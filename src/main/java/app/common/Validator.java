/*
 * Static checks for a mobile phone number, a password made of lowercase letters and digits, and a
 * four-digit year.
 */
package app.common;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    static boolean flag = false;
    static String text = "";

    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            // Requires exactly 11 digits: a 1, then one of 3, 4, 5, 6, 7, 8 or 9, then nine more
            // digits. "13812345678" passes, and "12812345678" fails on its second digit.
            return phone.matches("[1][3458769]\\d{9}");
        }
    }

    /**
     * 验证密码是否由6个以上小写字母和数字组成。
     *
     * @param password
     * @return true表示是，否则false
     */
    public static boolean isValidPassword(String password) {
        boolean hasDigit = false, hasLowercase = false;
        // A null password throws NullPointerException here, unlike isValidPhone, which treats null
        // as invalid.
        if (password.length() < 6)
            return false;
        for (int i = 0; i < password.length(); i++) {
            char ch = password.charAt(i);
            // Character.isDigit also accepts non-ASCII digits, but the regex below rejects any
            // character outside a-z and 0-9. For example, "abc123" passes, "abcdef" has no digit,
            // and "Abc123" fails the regex.
            if (Character.isDigit(ch))
                hasDigit = true;
            else if (Character.isLowerCase(ch))
                hasLowercase = true;
        }
        if (!hasDigit || !hasLowercase || !password.matches("^[a-z0-9]+$"))
            return false;
        return true;
    }

    public static boolean isValidYear(String year) {
        // Accepts only the years 1900 to 2099. For example, "1899" and "2100" fail, as does any
        // string that is not exactly four digits.
        String yearRegex = "^(?:19\\d{2}|20\\d{2})$";
        Pattern p = Pattern.compile(yearRegex);
        Matcher m = p.matcher(year);
        if (!m.matches()) {
            return false;
        }
        return true;
    }

}
