/*
 * Runs one card scan end to end under Robolectric. It installs CardCamera, grants the camera
 * permission and opens the scanner from a plain activity, with a listener that records each
 * callback as a line of text. The activity that openScanner started is then built, and the card
 * text is shown to the camera until the scanner holds a number. The card is shown once more, and
 * the test waits for a callback line, prints it and shuts down ProcessCameraProvider.
 */
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;

import androidx.camera.lifecycle.CardCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.payu.cardscanner.CardScannerActivity;
import com.payu.cardscanner.PayU;
import com.payu.cardscanner.callbacks.PayUCardListener;
import com.payu.cardscanner.model.PUCardRecognizer;
import com.payu.cardscanner.model.PUError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Opens the scanner as an app does and shows the camera stand-in a card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = CardCamera.class)
public class CardScanExample {

    @Test
    public void scanACard() throws Exception {
        CardCamera.install(RuntimeEnvironment.getApplication());
        // The camera permission is granted up front, so a CAMERA permission check in the app
        // reports it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The listener fills this list, and the test ends its wait once the list is no longer
        // empty.
        List<String> received = new ArrayList<>();
        Activity app = Robolectric.setupActivity(Activity.class);
        // openScanner is called from the plain activity app, so the activity it starts is queued
        // on app's shadow and is read back below.
        PayU.INSTANCE.setBackgroundColor(Color.DKGRAY).openScanner(app, new PayUCardListener() {
            @Override
            public void onSuccess(PUCardRecognizer card) {
                // The month text and the year text are joined as they stand, so an expiry month
                // "12" and year "/YY" print as 12/YY.
                received.add("onSuccess: number " + card.getNumber().getText() + ", expiry "
                        + card.getExpiryMonth().getText() + card.getExpiryYear().getText());
            }

            @Override
            public void onFailure(PUError error) {
                // A failure prints its Kind name and its message.
                received.add("onFailure: " + error.getKind() + ", " + error.getMessage());
            }
        });
        // Robolectric does not launch started activities by itself, so the queued intent is built
        // here, and setup() runs it through create, start and resume.
        CardScannerActivity scanner = Robolectric
                .buildActivity(CardScannerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The number passes Luhn, and the expiry year is three past the current two-digit year, so
        // it is not dropped as expired the way parseExpiry drops past dates in
        // CardInputParserTest.
        String card = "4111 1111 1111 1111  12/" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 3);
        System.out.println("Showing the camera: " + card);
        // show is repeated until it returns a positive count.
        idleUntil(() -> CardCamera.show(card) > 0);
        // A first read leaves the number at LOW. CardInputParserTest shows that only a second
        // equal read confirms it, so the card is shown again on the next line.
        idleUntil(() -> scanner.getCardRecognizer().getNumber() != null);
        CardCamera.show(card);
        idleUntil(() -> !received.isEmpty());
        received.forEach(System.out::println);
        // The test waits on the future that shutdown returns, so the camera provider is released
        // before the test ends.
        ProcessCameraProvider.shutdown().get();
    }
}
