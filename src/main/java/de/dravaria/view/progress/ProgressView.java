/*
 * Wraps a Progress dialog as a centered, cancelable loading overlay with light dimming, built once
 * in the constructor and reused by every show and hide call.
 */
package de.dravaria.view.progress;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import de.dravaria.R;

public class ProgressView {
	private Progress mProgress;

	public ProgressView(Context context) {
		mProgress = new Progress(context, R.style.ProgressHUD);
		mProgress.setTitle("");
		mProgress.setContentView(R.layout.progress_hud);
		mProgress.setCancelable(true);
		mProgress.getWindow().getAttributes().gravity = Gravity.CENTER;
		// The edited attributes are passed back through setAttributes so the dim amount takes
		// effect on the window.
		WindowManager.LayoutParams wlmp = mProgress.getWindow().getAttributes();
		wlmp.dimAmount = 0.2f;
		mProgress.getWindow().setAttributes(wlmp);
	}

	public void show() {
		try {
			// Hides the message first so text left by an earlier show(String) call does not
			// reappear; any exception is swallowed.
			mProgress.findViewById(R.id.message).setVisibility(View.GONE);
			if (!mProgress.isShowing()) {
				mProgress.show();
			}
		} catch (Exception ignored) {

		}

	}

	public void show(String title) {
		if (mProgress != null) {
			addMessage(title);
			// The isShowing check lets repeated calls only update the message text.
			if (!mProgress.isShowing()) {
				mProgress.show();
			}
		}
	}

	private void addMessage(String text) {
		((TextView) mProgress.findViewById(R.id.message)).setText(text);
		mProgress.findViewById(R.id.message).setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}
}
