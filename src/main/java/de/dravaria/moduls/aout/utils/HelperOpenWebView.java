/*
 * Turns a TextView into one sentence with two tappable links, each opening a string resource
 * through the OpenWebView listener. The link texts come from resources and are wrapped in
 * SpannableStrings carrying ClickableSpans, then stitched between plain resource strings with a
 * SpannableStringBuilder. On a tap the span shows a toast of its own text, then asks the shared
 * ConnectionHelper whether the device is online and passes either an online or a local string
 * resource to the listener.
 */
package de.dravaria.moduls.aout.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.dravaria.R;
import de.dravaria.moduls.Interfaces.OpenWebView;
import de.dravaria.utils.ConnectionHelper;

public class HelperOpenWebView {
    /**
     * One static helper is shared by every call and every span, so the connectivity check runs
     * against the same instance.
     */
    static ConnectionHelper mConnectionHelper = new ConnectionHelper();
    public static void openWebView(TextView mTextlink, OpenWebView listenerDefaultRegistration)
    {
        String text;
        SpannableString spannableText;
        ClickableSpan clickableSpan;

        /**
         * first link
         */
         text = mTextlink.getResources().getString(R.string.singin_text_url);
         spannableText = new SpannableString(text);
         clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView){

                Toast.makeText(mTextlink.getContext(), text, Toast.LENGTH_SHORT).show();

                    // Connectivity is checked at tap time, not when the spans are built, so the
                    // chosen resource follows the state at the moment of the click.
                    if(mConnectionHelper.isInternetConnected()) {
                        listenerDefaultRegistration.open(mTextlink.getContext().getString(R.string.datenschutzerklarung));
                    }else {
                        listenerDefaultRegistration.open(mTextlink.getContext().getString(R.string.agb_local));
                    }
            }
        };
        // The span covers the whole link text, from 0 to its length; exclusive on both ends means
        // text appended beside it later does not become clickable.
        spannableText.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        /**
         * 2 link
         */
        String text2 = mTextlink.getResources().getString(R.string.singin_text_url2);
        SpannableString spannableText2 = new SpannableString(text2);
         clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView){
                Toast.makeText(mTextlink.getContext(), text2, Toast.LENGTH_SHORT).show();


                if(mConnectionHelper.isInternetConnected()) {
                    listenerDefaultRegistration.open(mTextlink.getContext().getString(R.string.agb));
                }else {
                    listenerDefaultRegistration.open(mTextlink.getContext().getString(R.string.terms_local));
                }
            }
        };
        spannableText2.setSpan(clickableSpan, 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        /**
         * SpannableStringBuilder string
         */
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(mTextlink.getResources().getString(R.string.singin_text));
        spannableStringBuilder.append(" ");
        // The second link is appended before the first, so the sentence reads: intro, second link,
        // "and", first link, closing text, each joined by one space.
        spannableStringBuilder.append(spannableText2);
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(mTextlink.getResources().getString(R.string.and));
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(spannableText);
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(mTextlink.getResources().getString(R.string.agre_text2));

        mTextlink.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpans, and
        // onClick would never fire.
        mTextlink.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the span from showing a colored background while pressed.
        mTextlink.setHighlightColor(android.graphics.Color.TRANSPARENT);

    }
}
