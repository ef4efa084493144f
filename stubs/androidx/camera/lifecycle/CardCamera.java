/*
 * Stand-in for the phone's back camera, which Robolectric has none of. install() gives Robolectric's
 * CameraManager a back camera that the real CameraX binds; show(text) is a card in front of it: one
 * frame posted to each ImageAnalysis surface that a bind created, whose first plane holds the
 * card's text as UTF-8 (what the ML Kit stand-in reads). Used as a shadow of ImageReader's images,
 * whose planes Robolectric leaves empty: @Config(shadows = CardCamera.class).
 * In CameraX's package only to list the bound use cases.
 */
package androidx.camera.lifecycle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.DeferrableSurface;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@Implements(className = "android.media.ImageReader$SurfaceImage")
public class CardCamera extends ShadowImageReader.ShadowSurfaceImage {

    private static volatile String shownText = "";
    private Image.Plane[] planes;

    public static void install(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[] {0x23, 0x22}) {
            streams.addOutputSize(format, new Size(640, 480))
                    .addOutputSize(format, new Size(1280, 720))
                    .addOutputSize(format, new Size(1920, 1080));
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /** Posts one frame showing text; returns how many analysis surfaces it reached. */
    public static int show(String text) throws Exception {
        shownText = text;
        int frames = 0;
        for (LifecycleCamera camera : LifecycleCameraRepository.getInstance().getLifecycleCameras()) {
            for (UseCase useCase : camera.getUseCases()) {
                if (!(useCase instanceof ImageAnalysis)) continue;
                for (DeferrableSurface deferred : useCase.getSessionConfig().getSurfaces()) {
                    Surface surface = deferred.getSurface().get();
                    surface.unlockCanvasAndPost(surface.lockCanvas(null));
                    frames++;
                }
            }
        }
        return frames;
    }

    @Implementation
    protected Image.Plane[] getPlanes() {
        if (planes == null) {
            byte[] text = shownText.getBytes(StandardCharsets.UTF_8);
            // A real YUV frame's second and third planes carry chroma data sized to the image;
            // here each is a single zero byte.
            planes = new Image.Plane[] {plane(text), plane(new byte[1]), plane(new byte[1])};
        }
        return planes;
    }

    private static Image.Plane plane(byte[] bytes) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                // The row stride here is the text's length, not the frame width, so the first
                // plane reads as a single row holding only the text.
                return bytes.length;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(bytes);
            }
        };
    }
}
