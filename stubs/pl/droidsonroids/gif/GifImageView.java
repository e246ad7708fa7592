// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif): the library decodes GIFs
// in a native library that can't be loaded off a device, and the app has no GIF art, so this view
// shows its images as a plain ImageView does. Compiled after the library's classes, it replaces them.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
