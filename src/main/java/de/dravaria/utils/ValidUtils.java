/*
 * Normalises strings for display and reads a friend's first name, which gets a trailing space and
 * becomes "" if the lookup throws.
 */
package de.dravaria.utils;

import de.dravaria.moduls.chats.model.Friend;

public class ValidUtils {
    /**
     * Any text containing "null", such as "nullable", becomes "", just like null or empty text.
     */
    public static String format(String text){
        return text!=null && !text.contains("null")  && !text.isEmpty() ? text.trim() : "" ;
    }
    public static String emptyIfNull(String string){
        return string==null || string.contains("null")  ? "" : string ;
    }

    public static String getUserName(Friend friend) {
        String name = "";
        try {
            name = friend.getUserDetail().getFirstName() + " ";
        } catch (Exception e) {

        }
        return name;
    }
}
