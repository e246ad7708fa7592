package de.dravaria.view.progress;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog window in which ProgressView shows its spinner.
 */
public class Progress extends Dialog {

    public Progress(Context context, int theme) {
        super(context, theme);
    }
}
