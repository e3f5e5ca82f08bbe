/*
 * Produces display copies of bitmaps: a rounded-corner version painted through a shader, and a
 * proportionally shrunk version. Both methods return null for a null input and leave the source
 * bitmap untouched.
 */
package com.fenradex.jinrizuji.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片处理工具
 */
public class BitmapUtils {

    /**
     * 圆角图片，bitmap 为 null 时返回 null
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so the pixels outside the rounded corners stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP on both axes matters little here because the rectangle drawn is exactly the
        // bitmap's size.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
        return output;
    }

    /**
     * 等比缩放，使长边不超过 maxSize 像素；本来就不超过时原样返回
     */
    public static Bitmap getZoomImage(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= maxSize) {
            return bitmap;
        }
        // Example: a 2000x1000 bitmap with maxSize 500 gives scale 0.25 and a 500x250 result.
        // Math.max(1, ...) stops a thin side from rounding to 0; for example, 2 px at scale 0.125
        // becomes 1 px.
        float scale = (float) maxSize / max;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
