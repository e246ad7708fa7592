/*
 * Shows one message screen: the given text, or a progress bar when the text is empty. An optional
 * title, toolbar and top spacer come from the arguments Bundle set by the three factories. Tapping
 * the whole view or the back button toggles the menu.
 */
package de.dravaria.moduls.meet;

import android.os.Bundle;
import android.view.View;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.view.FrontTextView;

public class MessageInfoToUserFragment extends FragmentTemplate {
    public static final String TAG_TEXT = "tag_text";
    public static final String TAG_RES_TITLE = "tag_res_title";
    /**
     * True hides the top spacer; when absent it reads as false and the spacer shows.
     */
    public static final String IS_SPACE_TOP="is_space_top";
    public static final String IS_VISIBILITY_TOOL_BAR="is_visibility_tool_bar";
View.OnClickListener listener=new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        toggleMenu();
    }
};

    /**
     * Only the text is set, so the top spacer shows and the toolbar stays hidden.
     */
    public static MessageInfoToUserFragment newInstance(String text) {

        Bundle args = new Bundle();
        args.putString(TAG_TEXT, text);
        MessageInfoToUserFragment fragment = new MessageInfoToUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageInfoToUserFragment newInstance(String text,boolean isHideSpaceTop) {

        Bundle args = new Bundle();
        args.putString(TAG_TEXT, text);
        args.putBoolean(IS_SPACE_TOP,isHideSpaceTop);
        MessageInfoToUserFragment fragment = new MessageInfoToUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The title is set only when resTitle is non-zero. The toolbar shows only when
     * isVisibilityToolBar is true; the other factories leave it hidden.
     */
    public static MessageInfoToUserFragment newInstance(String text,int resTitle,boolean isVisibilityToolBar) {

        Bundle args = new Bundle();
        args.putString(TAG_TEXT, text);
        args.putInt(TAG_RES_TITLE,resTitle);
        args.putBoolean(IS_VISIBILITY_TOOL_BAR,isVisibilityToolBar);
        MessageInfoToUserFragment fragment = new MessageInfoToUserFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public int layoutId() {
        return R.layout.message_info_to_user_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_id:
                toggleMenu();
            default:
                break;
        }
    }

    /**
     * Needs the arguments Bundle, which every factory sets.
     */
    @Override
    public void uiInit(View root) {
       final FrontTextView text=root.findViewById(R.id.text);
        // String.valueOf turns a null text into "null", which also hides the progress bar.
        text.setText(String.valueOf(getArguments().getString(TAG_TEXT)));
        // Empty text is the loading state: progress bar shown, and no message text.
        root.findViewById(R.id.progressBar).setVisibility(!text.getText().toString().isEmpty()
                ?View.GONE
                :View.VISIBLE);
        root.findViewById(R.id.root).setOnClickListener(listener);
        boolean isHide=getArguments().getBoolean(IS_SPACE_TOP);
        int resTitle=getArguments().getInt(TAG_RES_TITLE);
        root.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        FrontTextView frontTextView=root.findViewById(R.id.title);
        // The title is applied only when the layout has the view; 0 is the default when a factory
        // sets no title.
        if(frontTextView!=null&&resTitle!=0){
            frontTextView.setText(resTitle);
        }
        root.findViewById(R.id.space_top).setVisibility(isHide?View.GONE:View.VISIBLE);
        // When the flag is absent it reads as false and the toolbar is gone.
        root.findViewById(R.id.toolBar).setVisibility(getArguments().getBoolean(IS_VISIBILITY_TOOL_BAR)?View.VISIBLE:View.GONE);
    }

    @Override
    public void onBackPressed() {

    }

}
