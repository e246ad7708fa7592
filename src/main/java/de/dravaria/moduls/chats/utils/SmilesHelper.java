/*
 * Turns smiley tokens in a text into inline images. It searches the plain string for each token
 * key, then places an ImageSpan over every match in a Spannable copy of the text, so the original
 * characters stay and the images are drawn over them.
 */
package de.dravaria.moduls.chats.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import de.dravaria.moduls.chats.ConstantsSmiles;

import java.util.Map;

/**
 * Replaces every "(smile-N)" token of ConstantsSmiles by its image, sized to the line height.
 */
public class SmilesHelper {

    public static Spannable getSmiledText(Context context, CharSequence text, int lineHeight) {
        // The spans go on a copy of the input text, while the search runs on its String form, so
        // the offsets found match both.
        Spannable spannable = new SpannableString(text);
        String str = text.toString();
        for (Map.Entry<String, Integer> smile : ConstantsSmiles.SMILE_IMAGES.entrySet()) {
            // Each key is searched separately. If no key occurs, the loop adds nothing and the
            // text comes back without spans, and an empty text comes back empty.
            int start = str.indexOf(smile.getKey());
            while (start >= 0) {
                // A drawable is fetched for every occurrence, so each span has its own object with
                // its own bounds.
                Drawable drawable = ContextCompat.getDrawable(context, smile.getValue());
                // The image is a square as tall as one text line: a lineHeight of 40 gives a 40 x
                // 40 image, and 0 gives an invisible one.
                drawable.setBounds(0, 0, lineHeight, lineHeight);
                int end = start + smile.getKey().length();
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search continues from the end of the match, so occurrences of one key never
                // overlap. For "(a)(a)" the second search starts at index 3.
                start = str.indexOf(smile.getKey(), end);
            }
        }
        return spannable;
    }
}
