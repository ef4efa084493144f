/*
 * Stand-in for ML Kit text recognition, which cannot run on a JVM: the same classes and called
 * members as the real ones, so the compiled scanner runs against it under Robolectric. It reads the
 * text that a frame holds as the UTF-8 bytes of its first plane (what the camera stand-in puts there).
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public interface TextRecognizer {
    Task<Text> process(InputImage image);

    /**
     * Does nothing here; ML Kit's close frees the recognizer's resources.
     */
    default void close() {
    }
}
