/*
 * Stand-in for ML Kit text recognition, which cannot run on a JVM: the same classes and called
 * members as the real ones, so the compiled scanner runs against it under Robolectric. It reads the
 * text that a frame holds as the UTF-8 bytes of its first plane (what the camera stand-in puts there).
 */
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    private final Image mediaImage;

    private InputImage(Image mediaImage) {
        this.mediaImage = mediaImage;
    }

    /**
     * Ignores rotationDegrees; ML Kit stores it and throws unless a right angle.
     */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image);
    }

    public Image getMediaImage() {
        return mediaImage;
    }
}
