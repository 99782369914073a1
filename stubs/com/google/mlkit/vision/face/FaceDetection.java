package com.google.mlkit.vision.face;

/** Stand-in for ML Kit's FaceDetection entry point (see FaceDetector). */
public class FaceDetection {
    /**
     * Unlike ML Kit, this stub lacks the no-argument getClient().
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
