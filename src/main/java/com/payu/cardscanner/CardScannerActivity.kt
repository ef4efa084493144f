/*
 * Runs a camera screen that reads a payment card number and expiry date from the live back-camera
 * feed with ML Kit text recognition, and reports the outcome through the listener stored on PayU.
 * onCreate sets up the views, checks the camera permission and starts CameraX once the provider
 * future resolves. Each analysis frame goes through a single-thread executor to the recognizer,
 * and the result handlers update the activity's cardRecognizer, expiryDate and expiryCounts across
 * frames. Once the card number reaches HIGH confidence and an expiry pair can be built, onSuccess
 * is called and the activity finishes. Permission denial, processing failures and back press
 * report failures instead, and a top-level function flips the preview frame between two
 * orientations.
 */
package com.payu.cardscanner

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.media.Image
import android.os.Bundle
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.card.scan.CardInputParser
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.payu.cardscanner.callbacks.PayUCardListener
import com.payu.cardscanner.customOverlayView.CustomConstraintLayout
import com.payu.cardscanner.model.Kind
import com.payu.cardscanner.model.PUCardRecognizer
import com.payu.cardscanner.model.PUError
import com.payu.cardscanner.model.PUTextConfidence
import card.scan.core.model.CardType
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Also registers itself as the overlay SurfaceHolder callback, though every callback method is
 * empty.
 */
class CardScannerActivity : AppCompatActivity(), SurfaceHolder.Callback {
    /**
     * Assigned in initViews, so initViews must run before startCamera or bindCameraPreview touch
     * it.
     */
    lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    /**
     * Created in initViews and closed in onDestroy, so no frame should be processed after
     * destruction.
     */
    lateinit var recognizer: TextRecognizer
    lateinit var cameraProvider: ProcessCameraProvider

    // Caching views for quick access
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Kept only to make the overlay surface transparent and attach the empty callbacks.
     */
    lateinit var holder: SurfaceHolder
    /**
     * A single thread means analyzer calls run one at a time and off the main thread; it is shut
     * down in onDestroy.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Stays null until parseExpiry yields a pair during a frame with a matched card number, and
     * then only moves to a later pair (see the comparison below).
     */
    var expiryDate: Pair<Int, Int>? = null
    var cardRecognizer: PUCardRecognizer = PUCardRecognizer()
    /**
     * Keyed by "first/second" of expiryDate; buildExpiryPair turns these tallies into the month
     * and year that are reported.
     */
    var expiryCounts = HashMap<String, Int>()
    /**
     * Only 1 and 2 are handled by toggleOrientation; it starts at 2, and the first tap switches it
     * to 1.
     */
    var cardOrientation: Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_recog)

        // Must run first because it assigns cameraProviderFuture and recognizer, which startCamera
        // and the analyzer depend on.
        initViews()
        if (intent.hasExtra("color")) {
            val color = intent.getIntExtra(
                "color",
                ResourcesCompat.getColor(resources, R.color.payu_color_25272c, theme)
            )
            (getCachedView(R.id.clOutView) as CustomConstraintLayout).setBackgroundColor(color)
        }

        (getCachedView(R.id.clOutView) as CustomConstraintLayout).background.alpha = 250

        // Request code 100 is the value that onRequestPermissionsResult checks before acting.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                100
            )
        } else {
            startCamera()
        }
    }

    /**
     * Wires the transparent overlay, the camera provider future, the text recognizer and the
     * orientation toggle.
     */
    fun initViews() {
        // Enable Z-order to allow for transparent overlay on SurfaceView
        (getCachedView(R.id.surfaceView) as SurfaceView).setZOrderOnTop(true)

        // The surface is placed on top and set to TRANSPARENT, so the preview behind it stays
        // visible.
        holder = (getCachedView(R.id.surfaceView) as SurfaceView).holder
        holder.setFormat(PixelFormat.TRANSPARENT)
        holder.addCallback(this)

        // The future resolves asynchronously; startCamera waits for it instead of blocking here.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this) // Get camera provider future
        recognizer =
            TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS) // Initialize text recognizer

        (getCachedView(R.id.clCardOrientation) as ConstraintLayout).setOnClickListener {
            // Each tap swaps the preview frame's width and height and updates the orientation icon
            // and label.
            toggleOrientation(this@CardScannerActivity)
        }
    }

    /**
     * The listener runs on the main executor after the future completes, so the get() in
     * bindCameraPreview returns without waiting.
     */
    fun startCamera() {
        cameraProviderFuture.addListener({
            bindCameraPreview(this@CardScannerActivity)
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * KEEP_ONLY_LATEST drops frames that arrive while one is still open, so only the newest is
     * analyzed. The 720x1488 size is a target that CameraX may adjust.
     */
    fun createImageAnalysis(): ImageAnalysis {
        return ImageAnalysis.Builder().setTargetResolution(Size(720, 1488))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build().apply {
                setAnalyzer(executor) { image ->
                    analyzeImage(this@CardScannerActivity, image)
                }
            }
    }

    /**
     * The return inside getOrPut leaves the function without caching anything when the view is
     * missing, so later calls look it up again. Callers cast with as, which throws on null.
     */
    fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

    // Handle permission result
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are ignored, so only the camera request from onCreate or from the
        // dialog is handled here.
        if (requestCode == 100) {
            // An interrupted request gives empty results, which count as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            } else {
                // If neither call asks for a rationale, the user is told to enable the permission
                // from settings and the screen closes.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.CAMERA
                    )
                ) {
                    val message: String =
                        resources.getString(R.string.error_camera_permission_required)
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    // OK clicks arrive as BUTTON_POSITIVE and ask for the camera again with code
                    // 100, which brings control back to this method.
                    builder.setMessage(message)
                        .setPositiveButton(
                            "OK"
                        ) { dialog, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> ActivityCompat.requestPermissions(
                                    this@CardScannerActivity,
                                    arrayOf(Manifest.permission.CAMERA),
                                    100
                                )

                                DialogInterface.BUTTON_NEGATIVE -> PayU.payUCardListener?.onFailure(
                                    PUError(
                                        Kind.CameraSetup,
                                        resources.getString(R.string.error_camera_permission_required)
                                    )
                                )
                            }
                        }
                        .setNegativeButton(
                            "Cancel"
                        ) { dialog, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> ActivityCompat.requestPermissions(
                                    this@CardScannerActivity,
                                    arrayOf(Manifest.permission.CAMERA),
                                    100
                                )

                                // Cancel clicks arrive as BUTTON_NEGATIVE: the failure is reported
                                // and the scanner closes.
                                DialogInterface.BUTTON_NEGATIVE -> {
                                    PayU.payUCardListener?.onFailure(
                                        PUError(
                                            Kind.CameraSetup,
                                            resources.getString(R.string.error_camera_permission_required)
                                        )
                                    )
                                    finish()
                                }
                            }
                        }
                    builder.create().show()
                } else {
                    PayU.payUCardListener?.onFailure(
                        PUError(
                            Kind.CameraSetup,
                            resources.getString(R.string.error_enable_permissions_from_settings)
                        )
                    )
                    finish()
                }
            }
        }
    }

    // Bind camera preview to the preview view
    private fun bindCameraPreview(context: CardScannerActivity) {
        // The future is already complete here because this runs from the listener added in
        // startCamera.
        cameraProvider = context.cameraProviderFuture.get()
        val preview: Preview =
            Preview.Builder().build()
        val cameraSelector: CameraSelector =
            CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
        preview.setSurfaceProvider(
            (context.getCachedView(R.id.previewView) as PreviewView)
                .surfaceProvider
        )
        // The activity is the lifecycle owner, so the camera follows its start and stop. Preview
        // and analysis are bound together on the back lens.
        cameraProvider.bindToLifecycle(
            context,
            cameraSelector,
            context.createImageAnalysis(),
            preview
        )
    }

    companion object {
        //Handles analysis of image
        @SuppressLint("UnsafeOptInUsageError")
        private fun analyzeImage(context: CardScannerActivity, image: ImageProxy) {
            // Without a backing media image, the frame is skipped before any recognition work.
            if (image.image == null) return
            val mediaImage: Image = image.image as Image
            val inputImage = getInputImage(mediaImage, image)
            // Process the image using ML Kit Text Recognition
            // Task listeners without an executor run on the main thread, so the handlers
            // below touch activity state there.
            context.recognizer.process(inputImage)
                .addOnSuccessListener { visionText ->
                    handleRecognizedText(context, visionText)
                }
                .addOnFailureListener { e ->
                    onImageProcessingFailure(context, image, e)
                }
                .addOnCompleteListener {
                    // The complete listener fires after either success or failure, so the frame
                    // stays open until recognition ends. With KEEP_ONLY_LATEST, this is what lets
                    // the next frame through.
                    closeImageOnComplete(image, it)
                }
        }

        // Convert media image to ML Kit InputImage.
        private fun getInputImage(mediaImage: Image, image: ImageProxy) =
            InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees)

        // Handles successful image processing and sends result
        private fun handleRecognizedText(context: CardScannerActivity, visionText: Text) {
            // Only digits and slashes survive. For example, "4111 1111 1111 1111 VALID 12/25"
            // becomes "411111111111111112/25", which is 21 characters.
            val text = visionText.text.replace("[^/0-9]".toRegex(), "")
            // Fewer than 14 remaining characters is treated as no card in view for this frame.
            if (text.isEmpty() || text.length <= 13) return
            if (CardType.values().any { it.name == text.lowercase() }) return
            // Each start offset i tries the text from i to its end. Only candidates longer than 13
            // characters reach matchCardNumber.
            for (i in text.indices) {
                // For the 21-character example, i = 0..7 gives suffixes of 21 down to 14
                // characters, which are checked for a number; shorter suffixes skip matching.
                val fullNumber = text.substring(i)
                // cardRecognizer is passed in, and its number and confidence are read after the
                // expiry step.
                if (fullNumber.length > 13 && CardInputParser.instance.matchCardNumber(
                        fullNumber,
                        context.cardRecognizer
                    )
                ) {
                    // Parsed from the whole filtered text, not from the suffix, so the expiry can
                    // appear anywhere in the frame.
                    val newExpiryDate = CardInputParser.instance.parseExpiry(text)
                    // Keep the later of the stored and the newly parsed expiry date
                    context.expiryDate = when {
                        context.expiryDate == null -> newExpiryDate
                        newExpiryDate != null -> when {
                            // The comparison uses second, then first. Stored (12, 25) against new
                            // (1, 26) takes the new pair. Stored (12, 25) against new (11, 25)
                            // keeps the stored pair.
                            context.expiryDate!!.second > newExpiryDate.second || (newExpiryDate.second <= context.expiryDate!!.second &&
                                    context.expiryDate!!.first > newExpiryDate.first
                                    ) -> context.expiryDate

                            else -> newExpiryDate
                        }

                        else -> context.expiryDate
                    }
                }
                // This runs for every start offset, not only matched ones, so one frame can add up
                // to text.length to a single key.
                context.expiryDate?.let {
                    val expiryDateStr = "${it.first}/${it.second}"
                    context.expiryCounts[expiryDateStr] =
                        (context.expiryCounts[expiryDateStr] ?: 0) + 1
                }
                val cardNumber = context.cardRecognizer.number
                // The expiry is only committed once the card number is HIGH confidence and
                // buildExpiryPair returns a pair. Otherwise scanning continues with later frames.
                if (cardNumber?.confidence == PUTextConfidence.HIGH) {
                    (CardInputParser.instance.buildExpiryPair(context.expiryCounts))?.let {
                        // Frames already queued may finish after finish() is called; this check
                        // keeps onSuccess from firing a second time.
                        if (!context.isFinishing) {
                            context.cardRecognizer.expiryMonth = it.first
                            context.cardRecognizer.expiryYear = it.second
                            PayU.payUCardListener?.onSuccess(context.cardRecognizer)
                            context.finish()
                            // Leaves the offset loop at once so no further counting happens for
                            // this frame.
                            return
                        }
                    }
                }
            }
        }

        // Handles image processing failure
        private fun onImageProcessingFailure(
            context: CardScannerActivity,
            image: ImageProxy,
            exception: Exception
        ) {
            // A failed frame reports an error but does not finish the activity, so later frames
            // keep being analyzed.
            PayU.payUCardListener?.onFailure(
                PUError(
                    Kind.PhotoProcessing,
                    context.resources.getString(R.string.error_image_processing)
                )
            )
            image.close()
        }

        // Ensures image is closed on completion
        private fun closeImageOnComplete(
            image: ImageProxy,
            task: Task<Text?>
        ) {
            // The task result is not used; closing the proxy frees CameraX to deliver the next
            // frame.
            image.close()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets a running analyzer call finish but accepts no new work.
        executor.shutdown()
        recognizer.close()
    }

    // Handle back press
    override fun onBackPressed() {
        // super finishes the activity first, and then the UserCancelled failure is reported to the
        // listener.
        super.onBackPressed()
        PayU.payUCardListener?.onFailure(
            PUError(
                Kind.UserCancelled,
                resources.getString(R.string.error_user_cancelled)
            )
        )
    }

    /**
     * These callbacks do nothing; the overlay needs only the holder's transparent format.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        // Nothing Here
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Nothing Here
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Nothing Here
    }
}

/**
 * Flips cardOrientation between 1 and 2 and swaps the icon and label. It then swaps the preview
 * container's current width and height, so 900x560 becomes 560x900.
 */
private fun toggleOrientation(context: CardScannerActivity) {
    when (context.cardOrientation) {
        1 -> {
            context.cardOrientation = 2
            (context.getCachedView(R.id.ivCardOrientation) as ImageView).setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_landscape_protrait,
                    context.theme
                )
            )
            (context.getCachedView(R.id.tvCardOrientation) as TextView).text =
                context.getString(R.string.switch_to_portrait_card)
        }

        2 -> {
            context.cardOrientation = 1
            (context.getCachedView(R.id.ivCardOrientation) as ImageView).setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_portrait_landscape,
                    context.theme
                )
            )
            (context.getCachedView(R.id.tvCardOrientation) as TextView).text =
                context.getString(R.string.switch_to_landscape_card)
        }
    }
    // These are measured sizes, which are 0 before the first layout pass. The swap runs even when
    // cardOrientation matches neither branch.
    val height = (context.getCachedView(R.id.clSurfacePreview) as ConstraintLayout).height
    val width = (context.getCachedView(R.id.clSurfacePreview) as ConstraintLayout).width
    val layoutParams = (context.getCachedView(R.id.clSurfacePreview) as ConstraintLayout).layoutParams
    layoutParams.height = width
    layoutParams.width = height
    (context.getCachedView(R.id.clSurfacePreview) as ConstraintLayout).layoutParams = layoutParams
}
