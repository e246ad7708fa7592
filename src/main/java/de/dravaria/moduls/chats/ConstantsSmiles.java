package de.dravaria.moduls.chats;

import de.dravaria.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup from a smiley text token to its mipmap resource id. It is filled once when the class
 * loads and is a HashMap, so iteration order is not the insertion order.
 */
public class ConstantsSmiles {
    public static final Map<String, Integer> myMap = new HashMap<>();

    static {
        myMap.put("(smile-1)", R.mipmap.smile1);
        myMap.put("(smile-2)", R.mipmap.smile2);
        myMap.put("(smile-3)", R.mipmap.smile3);
        myMap.put("(smile-4)", R.mipmap.smile5);
        myMap.put("(smile-5)", R.mipmap.smile6);
        myMap.put("(smile-6)", R.mipmap.smile7);
        myMap.put("(smile-7)", R.mipmap.smile8);
        myMap.put("(smile-8)", R.mipmap.smile9);
        myMap.put("(smile-9)", R.mipmap.smile10);
        myMap.put("(smile-10)", R.mipmap.smile11);
    }

}
