/*
 * Shrinks a bitmap toward a target pixel count while keeping its aspect ratio. It divides both
 * sides by the square root of how many times the target area fits into the current area.
 */
package com.lormeza.facebot;

import android.graphics.Bitmap;
import android.util.Log;

public class ImageResizer {
    /**
     * Because of integer division, the bitmap is scaled only when its area is at least twice
     * MAX_SIZE. For example, 4000x3000 with MAX_SIZE 1,000,000 gives 12, whose square root is
     * 3.46, for a 1155x866 result. An area of 1,900,000 gives 1, so that bitmap comes back
     * unchanged. A MAX_SIZE of 0 throws ArithmeticException.
     */
    public static Bitmap reduceBitmapSize(Bitmap mBitmap, int MAX_SIZE) {
        int height = mBitmap.getHeight();
        int width = mBitmap.getWidth();
        int wlh = width * height;
        int ration = wlh / MAX_SIZE;
        if (ration > 1.00) {
            double ratio = Math.sqrt(ration);
            Log.d("mylog", "Ratio: " + ratio);
            if (ratio >= 1.0) {
                height = ((int) Math.round(height / ratio));
                width = ((int) Math.round(width / ratio));
            }

            mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
            return mBitmap;
        } else
            return mBitmap;
    }

    /**
     * Same reduction as reduceBitmapSize, with THUMB_SIZE as the target area.
     */
    public static Bitmap generateThumb(Bitmap mBitmap, int THUMB_SIZE) {
        int height = mBitmap.getHeight();
        int width = mBitmap.getWidth();
        int wlh = width * height;
        int ration = wlh / THUMB_SIZE;
        if (ration > 1.00) {
            double ratio = Math.sqrt(ration);
            Log.d("mylog", "Ratio: " + ratio);
            if (ratio >= 1.0) {
                height = ((int) Math.round(height / ratio));
                width = ((int) Math.round(width / ratio));
            }

            mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
            return mBitmap;
        } else
            return mBitmap;
    }
}
