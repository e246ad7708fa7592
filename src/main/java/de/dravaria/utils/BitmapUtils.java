package de.dravaria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Bitmap helpers for map markers.
 */
public class BitmapUtils {

    /**
     * Decodes the image resource and paints its visible pixels in the given colour.
     */
    public static Bitmap changeBitmapColor(Context context, int drawableRes, int color) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
