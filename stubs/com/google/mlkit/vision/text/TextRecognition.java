/*
 * Stand-in for ML Kit text recognition, which cannot run on a JVM: the same classes and called
 * members as the real ones, so the compiled scanner runs against it under Robolectric. It reads the
 * text that a frame holds as the UTF-8 bytes of its first plane (what the camera stand-in puts there).
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Tasks;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class TextRecognition {

    /** A recognizer whose task fails for a frame that holds no readable text. */
    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return image -> {
            ByteBuffer bytes = image.getMediaImage().getPlanes()[0].getBuffer().duplicate();
            try {
                String text = StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .decode(bytes).toString().trim();
                // Unlike ML Kit, which completes with an empty Text when a frame has none, this
                // stub fails the task.
                if (text.isEmpty()) throw new CharacterCodingException();
                return Tasks.forResult(new Text(text));
            } catch (CharacterCodingException e) {
                return Tasks.forException(new IllegalArgumentException("No text in the frame", e));
            }
        };
    }
}
