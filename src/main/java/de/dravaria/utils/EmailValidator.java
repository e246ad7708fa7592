package de.dravaria.utils;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address.
 */
public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$");

    public boolean validate(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
