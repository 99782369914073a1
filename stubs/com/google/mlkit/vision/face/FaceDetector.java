package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's face detector, which no registry serves. Its plain rule: the face is the bounding box of the
 * skin-toned pixels (R > 95, G > 40, B > 20, R above G and B by more than 15). No such pixel, or a box narrower than
 * the minimum face size times the picture's width, gives no face; else one Face, whose contours are ellipses placed
 * by fixed proportions inside the box. A picture it can't read fails the task.
 */
public class FaceDetector {
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    /**
     * Unlike ML Kit, whose detector is an interface backed by a model and whose task completes
     * asynchronously, this stub returns a task that is already finished and holds at most one
     * face.
     */
    public Task<List<Face>> process(InputImage image) {
        Bitmap picture = image.getBitmapInternal();
        if (picture == null) {
            return Tasks.forException(new IllegalArgumentException("The picture can't be read"));
        }
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(pixels[y * width + x])) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        List<Face> faces = new ArrayList<>();
        if (right >= 0 && right - left + 1 >= options.minFaceSize * width) {
            faces.add(new Face(new RectF(left, top, right + 1, bottom + 1)));
        }
        return Tasks.forResult(faces);
    }

    private static boolean isSkin(int color) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        return r > 95 && g > 40 && b > 20 && r - g > 15 && r - b > 15;
    }
}
