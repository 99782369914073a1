/*
 * Type 14 or 15, ML Kit's cheek points, runs past ELLIPSES and throws; every contour here has 24
 * points, where ML Kit's face outline has 36.
 */
package com.google.mlkit.vision.face;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's Face (see FaceDetector): each contour type from 1 (the face outline, the box's inscribed
 * ellipse) to 13 is a closed list of points on an ellipse placed by fixed proportions of the face's box.
 */
public class Face {
    private static final int POINTS = 24;
    // Centre x, centre y, radius x, radius y, as fractions of the box, for contour types 1 to 13: face, left eyebrow
    // top and bottom, right eyebrow top and bottom, left eye, right eye, upper lip top and bottom, lower lip top and
    // bottom, nose bridge, nose bottom.
    private static final float[][] ELLIPSES = {
            {0.5f, 0.5f, 0.5f, 0.5f},
            {0.3f, 0.3f, 0.12f, 0.03f}, {0.3f, 0.32f, 0.12f, 0.02f},
            {0.7f, 0.3f, 0.12f, 0.03f}, {0.7f, 0.32f, 0.12f, 0.02f},
            {0.3f, 0.4f, 0.08f, 0.04f}, {0.7f, 0.4f, 0.08f, 0.04f},
            {0.5f, 0.72f, 0.15f, 0.03f}, {0.5f, 0.74f, 0.13f, 0.015f},
            {0.5f, 0.76f, 0.13f, 0.015f}, {0.5f, 0.78f, 0.15f, 0.03f},
            {0.5f, 0.5f, 0.02f, 0.12f}, {0.5f, 0.62f, 0.08f, 0.03f}};

    private final RectF box;

    Face(RectF box) {
        this.box = box;
    }

    public FaceContour getContour(int type) {
        float[] e = ELLIPSES[type - 1];
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < POINTS; i++) {
            double angle = 2 * Math.PI * i / POINTS;
            points.add(new PointF(box.left + box.width() * (e[0] + e[2] * (float) Math.cos(angle)),
                    box.top + box.height() * (e[1] + e[3] * (float) Math.sin(angle))));
        }
        return new FaceContour(points);
    }
}
