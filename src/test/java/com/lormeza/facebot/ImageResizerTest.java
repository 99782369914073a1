/*
 * Checks ImageResizer's two shrink methods against a one-megapixel budget: a larger bitmap comes
 * back near that pixel count with its aspect kept, and one that already fits comes back as the
 * very same object.
 */
package com.lormeza.facebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageResizerTest {

    @Test
    public void shrinksToAboutTheGivenPixelCountKeepingTheAspect() {
        Bitmap photo = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ALPHA_8);
        for (Bitmap reduced : new Bitmap[]{ImageResizer.reduceBitmapSize(photo, 1000000), ImageResizer.generateThumb(photo, 1000000)}) {
            // 4000 x 3000 is 4:3, so the width is sqrt(1,000,000 x 4 / 3), about 1154.7, rounded
            // to 1155, and the height sqrt(1,000,000 x 3 / 4), about 866.03, gives 866.
            assertEquals(1155, reduced.getWidth());
            assertEquals(866, reduced.getHeight());
        }
    }

    @Test
    public void aSmallEnoughImageComesBackAsItIs() {
        Bitmap photo = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ALPHA_8);
        // 1000 x 1000 is exactly the budget, so a count equal to it must count as fitting, and
        // both methods must return the input itself, not a copy.
        assertSame(photo, ImageResizer.reduceBitmapSize(photo, 1000000));
        assertSame(photo, ImageResizer.generateThumb(photo, 1000000));
    }
}
