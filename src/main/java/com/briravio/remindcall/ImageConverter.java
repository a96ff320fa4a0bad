/*
 * Makes a new ARGB_8888 bitmap of the same size by drawing an anti-aliased rounded-rectangle mask,
 * then the source bitmap through it; the input bitmap is left as it is.
 */
package com.briravio.remindcall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rounds the corners of a bitmap; a radius larger than the bitmap makes it a circle or a pill.
 */
public class ImageConverter {

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The radius is capped at half the shorter side: for a 100x60 bitmap and pixels 80 it is
        // 30, so the short ends become half circles.
        float radius = Math.min(pixels, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
