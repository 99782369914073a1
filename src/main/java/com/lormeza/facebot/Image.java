/*
 * Holds, under an int code, two image views, a bitmap with a canvas and two paints, and two state
 * flags for one picture. It has no logic beyond getting and setting these values.
 */
package com.lormeza.facebot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class Image {
    /**
     * code, orgImage, canvasImage and both flags are package-private, so other classes in this
     * package can read and write them directly, bypassing the setters.
     */
    int code;
    ImageView orgImage, canvasImage;
    /**
     * Both flags start false unless the full constructor sets them, and nothing in this class
     * changes them on its own.
     */
    boolean isFaceDetected=false, isCanvasDrawed = false;

    /**
     * Private, so reached only through the accessors, which hand back the stored objects
     * themselves rather than copies.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint dotPaint, linePaint;

    /**
     * Leaves every reference null and both flags false until the setters are called.
     */
    public Image() {
    }

    /**
     * Stores each argument as given, null included, with no checks.
     */
    public Image(int code, ImageView orgImage, ImageView canvasImage, boolean isFaceDetected, boolean isCanvasDrawed, Bitmap bitmap, Canvas canvas, Paint dotPaint, Paint linePaint) {
        this.code = code;
        this.orgImage = orgImage;
        this.canvasImage = canvasImage;
        this.isFaceDetected = isFaceDetected;
        this.isCanvasDrawed = isCanvasDrawed;
        this.bitmap = bitmap;
        this.canvas = canvas;
        this.dotPaint = dotPaint;
        this.linePaint = linePaint;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ImageView getOrgImage() {
        return orgImage;
    }

    public void setOrgImage(ImageView orgImage) {
        this.orgImage = orgImage;
    }

    public ImageView getCanvasImage() {
        return canvasImage;
    }

    public void setCanvasImage(ImageView canvasImage) {
        this.canvasImage = canvasImage;
    }

    public boolean isFaceDetected() {
        return isFaceDetected;
    }

    public void setFaceDetected(boolean faceDetected) {
        isFaceDetected = faceDetected;
    }

    public boolean isCanvasDrawed() {
        return isCanvasDrawed;
    }

    public void setCanvasDrawed(boolean canvasDrawed) {
        isCanvasDrawed = canvasDrawed;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public Paint getDotPaint() {
        return dotPaint;
    }

    public void setDotPaint(Paint dotPaint) {
        this.dotPaint = dotPaint;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }
}
