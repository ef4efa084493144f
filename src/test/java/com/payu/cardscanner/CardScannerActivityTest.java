/*
 * Drives the card scanner screen as an app would. open() starts it through
 * PayU.INSTANCE.openScanner from a host activity, with or without camera permission. The
 * CardCamera shadow gives Robolectric a back camera and feeds frames whose text the recognizer
 * reads. Results come back through the listener into the cards and errors lists. Tests cover
 * overlay colour and cut-out, reading a card, empty frames, the camera permission flow, back
 * press, and the orientation toggle.
 */
package com.payu.cardscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.lifecycle.CardCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.payu.cardscanner.callbacks.PayUCardListener;
import com.payu.cardscanner.customOverlayView.CustomConstraintLayout;
import com.payu.cardscanner.model.Kind;
import com.payu.cardscanner.model.PUCardRecognizer;
import com.payu.cardscanner.model.PUError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The fixed screen size gives the preview a real laid-out size, and the shadow replaces
 * ImageReader images so analysis frames carry text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = CardCamera.class)
public class CardScannerActivityTest {

    private final List<PUCardRecognizer> cards = new ArrayList<>();
    private final List<PUError> errors = new ArrayList<>();
    private final PayUCardListener listener = new PayUCardListener() {
        @Override
        public void onSuccess(PUCardRecognizer card) {
            cards.add(card);
        }

        @Override
        public void onFailure(PUError error) {
            errors.add(error);
        }
    };

    @Before
    public void setUp() {
        CardCamera.install(RuntimeEnvironment.getApplication());
        // PayU.INSTANCE is shared across tests and one test sets a colour, so -1 is set before
        // each test; with it, the overlay uses its default colour.
        PayU.INSTANCE.setBackgroundColor(-1);
    }

    @After
    public void tearDown() throws Exception {
        // Waiting on the shutdown unbinds the camera before the next test binds it again.
        ProcessCameraProvider.shutdown().get();
    }

    /** Opens the scanner from a host activity as an app does; the camera permission held or not. */
    private ActivityController<CardScannerActivity> open(boolean cameraGranted) {
        // Permission must be granted before the scanner starts, because it checks at start whether
        // to request it.
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Activity host = Robolectric.setupActivity(Activity.class);
        PayU.INSTANCE.openScanner(host, listener);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Building from the started intent keeps whatever openScanner put in it.
        return Robolectric.buildActivity(CardScannerActivity.class, started).setup();
    }

    @Test
    public void overlayTakesTheChosenColourOrTheDefaultAndCutsAWindow() {
        CardScannerActivity scanner = open(false).get();
        CustomConstraintLayout overlay = scanner.findViewById(R.id.clOutView);
        View preview = scanner.findViewById(R.id.clSurfacePreview);
        // The activity dims the overlay's alpha to 250.
        assertEquals(0xFA25272C, ((ColorDrawable) overlay.getBackground()).getColor());
        // The overlay's cut-out rectangle lines up with the preview's left and bottom edges, so
        // the window sits exactly over the preview.
        assertEquals(preview.getLeft(), overlay.getRect().left, 0);
        assertEquals(preview.getBottom(), overlay.getRect().bottom, 0);
        assertTrue(preview.getWidth() > 0);

        PayU.INSTANCE.setBackgroundColor(0xFF0000AA);
        overlay = open(false).get().findViewById(R.id.clOutView);
        // A chosen colour keeps its RGB but gets alpha 0xFA as well: 0xFF0000AA becomes
        // 0xFA0000AA.
        assertEquals(0xFA0000AA, ((ColorDrawable) overlay.getBackground()).getColor());
    }

    @Test
    public void cardReadTwiceWithItsExpiryIsReportedAndClosesTheScreen() throws Exception {
        CardScannerActivity scanner = open(true).get();
        // The current two-digit year plus three, so the expiry is always in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR) % 100 + 3;
        String card = "4111 1111 1111 1111  12/" + year;
        // The first wait lasts until a bind has created an analysis surface, because show()
        // returns 0 before that.
        idleUntil(() -> CardCamera.show(card) > 0);
        idleUntil(() -> scanner.getCardRecognizer().getNumber() != null);
        // One read sets the number but reports nothing; only the second frame with the same card
        // triggers onSuccess.
        assertTrue(cards.isEmpty());
        CardCamera.show(card);
        idleUntil(() -> !cards.isEmpty());

        // Spaces are removed from the number, while the expiry year keeps its leading slash.
        assertEquals("4111111111111111", cards.get(0).getNumber().getText());
        assertEquals("12", cards.get(0).getExpiryMonth().getText());
        assertEquals("/" + year, cards.get(0).getExpiryYear().getText());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void frameWithoutTextReportsPhotoProcessing() throws Exception {
        open(true);
        // An empty string gives a frame with no text.
        idleUntil(() -> CardCamera.show("") > 0);
        idleUntil(() -> !errors.isEmpty());
        assertEquals(Kind.PhotoProcessing, errors.get(0).getKind());
    }

    /** Answers the pending camera request the way the system does. */
    private static void answer(Activity activity, int result) {
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
        // Activity routes results under this key to onRequestPermissionsResult, so this plays the
        // system's reply to the camera request.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 100, Activity.RESULT_OK, data);
    }

    @Test
    public void cameraPermissionIsAskedAndItsAnswerHandled() throws Exception {
        // An interrupted request, with empty results, counts as a denial.
        CardScannerActivity interrupted = open(false).get();
        // With no data, the permission arrays are empty, and the screen treats that as a refusal.
        shadowOf(interrupted).internalCallDispatchActivityResult("@android:requestPermissions:", 100, Activity.RESULT_CANCELED, null);
        assertTrue(interrupted.isFinishing());
        // Clears the error from the interrupted case so the indexes below start at 0.
        errors.clear();

        CardScannerActivity scanner = open(false).get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);

        // Denied for good: reported, and the screen closes.
        answer(scanner, PackageManager.PERMISSION_DENIED);
        assertEquals(Kind.CameraSetup, errors.get(0).getKind());
        assertEquals(scanner.getString(R.string.error_enable_permissions_from_settings), errors.get(0).getMessage());
        assertTrue(scanner.isFinishing());

        // Denied with a rationale: OK asks again, Cancel reports.
        CardScannerActivity rationale = open(false).get();
        // The screen now believes a rationale should be shown, so a denial brings up a dialog
        // instead of ending.
        shadowOf(rationale.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(rationale, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Saved so a new request object after OK proves the permission was asked again.
        Object firstRequest = shadowOf(rationale).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(rationale).getLastRequestedPermission());
        // The same dialog's Cancel reports a second CameraSetup error, after the one from the
        // permanent denial above.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, errors.size());
        assertEquals(Kind.CameraSetup, errors.get(1).getKind());

        // Granted: the camera is bound and frames reach the analyzer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the answer is granted, the screen binds the camera, so show() starts reaching an
        // analysis surface.
        answer(rationale, PackageManager.PERMISSION_GRANTED);
        idleUntil(() -> CardCamera.show("4111 1111 1111 1111") > 0);
        // A number at the very end of the text is read whole.
        idleUntil(() -> rationale.getCardRecognizer().getNumber() != null);
        assertEquals("4111111111111111", rationale.getCardRecognizer().getNumber().getText());
    }

    @Test
    public void backPressCancels() {
        CardScannerActivity scanner = open(false).get();
        // Back press reports a user cancel to the listener before finishing.
        scanner.onBackPressed();
        assertEquals(Kind.UserCancelled, errors.get(0).getKind());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void orientationTapFlipsIconHintAndPreviewSize() {
        CardScannerActivity scanner = open(false).get();
        View preview = scanner.findViewById(R.id.clSurfacePreview);
        // The size is captured before the tap so the swap can be checked against it.
        int width = preview.getWidth();
        int height = preview.getHeight();
        scanner.findViewById(R.id.clCardOrientation).performClick();

        ImageView icon = scanner.findViewById(R.id.ivCardOrientation);
        assertEquals(R.drawable.ic_portrait_landscape, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(scanner.getString(R.string.switch_to_landscape_card),
                ((TextView) scanner.findViewById(R.id.tvCardOrientation)).getText().toString());
        // After the tap, the preview's layout width and height are swapped.
        assertEquals(height, preview.getLayoutParams().width);
        assertEquals(width, preview.getLayoutParams().height);
    }
}
