/*
 * Returns true only when the text is one or more whitespace characters; an empty string gives
 * false.
 */
package de.dravaria.moduls.chats.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessagesHelper {
    public static boolean checkWithRegExp(String text) {
        Pattern p = Pattern.compile("^[\\s]+$");
        Matcher m = p.matcher(text);
        return m.matches();
    }
}
