/*
 * Shows the page at the URL given to newInstance in a title-less dialog with a back button that
 * dismisses it.
 */
package de.dravaria.moduls.aout.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.dravaria.R;

/**
 * Shows a web page (the terms, the privacy policy) in a dialog.
 */
public class FragmentDialogWebView extends DialogFragment {
    public static final String TAG_MESSAGES = "tag_messages";
    private static final String TAG_URL = "tag_url";

    /**
     * The URL is stored in the arguments, so it is still there when the system recreates the
     * fragment.
     */
    public static FragmentDialogWebView newInstance(String url) {
        FragmentDialogWebView fragment = new FragmentDialogWebView();
        Bundle args = new Bundle();
        args.putString(TAG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, which is why it sits in onCreate rather than
        // onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_web_view, container, false);
        WebView webView = root.findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // getArguments is set only by newInstance, so the fragment must be created through it.
        webView.loadUrl(getArguments().getString(TAG_URL));
        root.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }
}
