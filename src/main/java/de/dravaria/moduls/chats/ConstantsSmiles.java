/*
 * Maps smiley tokens in message text, such as "(smile-1)", to mipmap image resource ids.
 */
package de.dravaria.moduls.chats;

import de.dravaria.R;

import java.util.HashMap;
import java.util.Map;

public class ConstantsSmiles {
    /**
     * The static block fills this mutable HashMap once, when the class loads; a lookup needs the
     * exact token, parentheses included.
     */
    public static final Map<String, Integer> SMILE_IMAGES = new HashMap<>();

    static {
        SMILE_IMAGES.put("(smile-1)", R.mipmap.smile1);
        SMILE_IMAGES.put("(smile-2)", R.mipmap.smile2);
        SMILE_IMAGES.put("(smile-3)", R.mipmap.smile3);
        SMILE_IMAGES.put("(smile-4)", R.mipmap.smile5);
        SMILE_IMAGES.put("(smile-5)", R.mipmap.smile6);
        SMILE_IMAGES.put("(smile-6)", R.mipmap.smile7);
        SMILE_IMAGES.put("(smile-7)", R.mipmap.smile8);
        SMILE_IMAGES.put("(smile-8)", R.mipmap.smile9);
        SMILE_IMAGES.put("(smile-9)", R.mipmap.smile10);
        SMILE_IMAGES.put("(smile-10)", R.mipmap.smile11);
    }

}
