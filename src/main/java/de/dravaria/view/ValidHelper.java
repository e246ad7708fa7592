package de.dravaria.view;

import de.dravaria.utils.EmailValidator;

/**
 * The rules the login and registration forms check before they call the server.
 */
public class ValidHelper {
    private static final int MIN_PASSWORD_LENGTH = 6;

    public boolean isValidEmail(String email) {
        return new EmailValidator().validate(email);
    }

    public boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
