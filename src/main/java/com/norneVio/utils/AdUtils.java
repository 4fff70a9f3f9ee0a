/*
 * Two drawing helpers for ads: dip2px turns density-independent pixels into whole screen pixels,
 * and getRoundBitmapByShader paints the picture through a scaled BitmapShader into a new ARGB
 * bitmap, clipped to a rounded rectangle and then outlined by a stroke.
 */
package com.norneVio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class AdUtils {

    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The picture scaled to width x height with round corners of the radius and a white border of
     * the given width; the picture itself when it is null or the size is not positive.
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int width, int height, int radius, int border) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Each axis scales on its own, so the aspect ratio is not kept: a 50x100 picture drawn at
        // 100x100 is scaled by 2 and 1.
        matrix.setScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // A stroke is centred on its path, so the rectangle is inset by half the border to keep
        // the stroke inside the bitmap: border 4 on width 100 gives 2..98, and the stroke covers
        // 0..100.
        RectF rect = new RectF(border / 2f, border / 2f, width - border / 2f, height - border / 2f);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (border > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(border);
            borderPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
        return out;
    }
}
