package de.dravaria.utils;

import de.dravaria.moduls.chats.model.Friend;

public class ValidUtils {
    public static String format(String phoneNmber){
        return phoneNmber!=null && !phoneNmber.contains("null")  && !phoneNmber.isEmpty() ? phoneNmber.trim() : "" ;
    }
    public static String isEmpty(String string){
        return string==null || string.contains("null")  ? "" : string ;
    }

    public static String getUserName(Friend response) {
        String name = "";
        try {
            name = response.getUserDetail().getFirstName() + " ";
        } catch (Exception e) {

        }
        return name;
    }
}
