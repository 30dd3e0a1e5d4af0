/*
 * Shows a live camera preview, runs barcode detection on its frames and hands the first decoded
 * value to the listener. onCreate builds the detector with this fragment as its processor, picks
 * the back camera (front only if no back one is found) with its largest output size, and builds
 * the CameraSource. onViewCreated wires the surface callbacks, tap-to-focus and the torch toggle;
 * surfaceCreated starts the source, surfaceDestroyed stops it, and onDestroy turns the torch off
 * and releases it. The isActive flag is shared by the lifecycle callbacks and the detection
 * callback. Torch and focus reach the underlying Camera through reflection.
 */
package us.bridanix.lighting.ui.onboarding.view

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Bundle
import android.os.Vibrator
import android.util.Size
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import us.bridanix.ambient.R
import us.bridanix.lighting.Application
import us.bridanix.lighting.ViewIds
import us.bridanix.lighting.model.ReviewMode
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.NetworkHelper
import us.bridanix.lighting.util.ReviewTapCounter
import java.io.IOException
import java.lang.reflect.Field
import java.util.Collections
import java.util.Comparator

class CameraScanFragment: QRCodeFragment(), SurfaceHolder.Callback, Detector.Processor<Barcode> {

    /**
     * Built in onCreate, so the torch helpers, surface callbacks and onDestroy all depend on
     * onCreate having run first.
     */
    private lateinit var cameraSource: CameraSource
    /**
     * Gates detection: set true in onCreate and onResume, and cleared in onPause and by the first
     * accepted detection, so each activation submits at most one code.
     */
    private var isActive: Boolean = false
    private lateinit var cameraView: SurfaceView
    private lateinit var flashIcon: ImageView

    /**
     * Filled only in SHADOW_REVIEW mode by updateReviewVisibility and passed as-is to the listener
     * when the button is pressed; it stays empty otherwise.
     */
    private var shadowReviews: List<String> = listOf()

    /**
     * Checks the device to make sure it has Google Play services.  If it
     * doesn't, displays the error dialog from Google Play services.
     */
    private fun checkPlayServices() {
        val apiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode: Int = apiAvailability.isGooglePlayServicesAvailable(Application.getInstance().applicationContext)

        if (resultCode != ConnectionResult.SUCCESS) {
            // The safe call skips showing anything when no dialog is returned.
            apiAvailability.getErrorDialog(activity, resultCode, 12)?.show()
        }
    }

    // CameraSource does not expose its Camera, so it is read from the private field by reflection.
    private fun findCamera(source: CameraSource): Camera? {
        // Takes the first declared field whose type is Camera; the break means a failed read
        // returns null without trying any later field.
        val fields: Array<out Field> = CameraSource::class.java.declaredFields
        var idx: Int = 0
        while (idx < fields.size) {
            val field: Field = fields[idx]
            if (field.type == Camera::class.java) {
                // The field is private, so access must be enabled before get can read it.
                field.isAccessible = true
                try {
                    return field.get(source) as Camera?
                } catch (illegalAccessException: IllegalAccessException) {
                    Logger.errorWithException(TAG, "Could not get camera", illegalAccessException)
                }
                break
            }
            idx += 1
        }
        return null
    }

    private fun getLargestSize(sizes: Array<Size>): Size? {
        val sizeList: MutableList<Size> = ArrayList(sizes.asList())
        // Picks the size with the largest area, e.g. 1920x1080 (2,073,600) beats 1280x960
        // (1,228,800); an empty array gives null instead of letting max throw.
        return if (sizeList.isNotEmpty()) Collections.max(sizeList, SizeComparator.ASCENDING) else null
    }

    /**
     * Reports false when no Camera can be reached, so the icon then shows the off state.
     */
    private fun isTorchOn(): Boolean =
        findCamera(cameraSource)?.parameters?.flashMode == Camera.Parameters.FLASH_MODE_TORCH

    private fun setTorch(on: Boolean) {
        val camera = findCamera(cameraSource)
        if (camera != null) {
            try {
                // The parameters are changed and then written back with the setter; without the
                // write-back the camera keeps its old flash mode.
                val parameters: Camera.Parameters = camera.parameters
                applyFlashMode(parameters, if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF)
                camera.parameters = parameters
            } catch (ex: Exception) {
                // Any camera failure is logged and swallowed, and a missing Camera makes the call
                // do nothing.
                Logger.errorWithException(TAG, "Could not get flash mode", ex)
            }
        }
    }

    private fun autoFocus() {
        val camera = findCamera(cameraSource)
        Logger.debug(TAG, "Attempting to auto-focus camera")
        // AutoFocusLogger only logs the outcome; nothing waits on the result.
        camera?.autoFocus(AutoFocusLogger)
    }

    private fun updateFlashIcon() {
        val on = isTorchOn()
        // The icon is set from the camera's state after the change, not from the requested one, so
        // an unsupported torch keeps showing off.
        flashIcon.setImageDrawable(context?.getDrawable(if (on) R.drawable.ic_baseline_flash_on else R.drawable.ic_baseline_flash_off))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Logger.debug(TAG, "hidden state " + hidden)
    }

    override fun onPause() {
        super.onPause()
        Logger.debug(TAG, "onPause()")
        isActive = false
    }

    override fun onResume() {
        super.onResume()
        Logger.debug(TAG, "onResume()")
        isActive = true
        checkPlayServices()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cameraView = view.findViewById(ViewIds.camera_view)!!
        // Registering the callback makes surface creation and destruction start and stop the
        // camera source.
        cameraView.holder.addCallback(this)
        cameraView.setOnClickListener {
            autoFocus()
        }

        flashIcon = view.findViewById(ViewIds.flash_icon)!!
        flashIcon.setOnClickListener {
            setTorch(!isTorchOn())
            updateFlashIcon()
        }
        updateFlashIcon()
        updateReviewVisibility()
        view.findViewById<TextView>(ViewIds.shadow_review_button)!!.setOnClickListener {
            // Sends the list captured by the last updateReviewVisibility call; no new scan is done
            // here.
            listener.onDevicesScanned(shadowReviews)
        }
    }

    /**
     * Non-REVIEW-shadow modes and a null mode hide the button. SHADOW_REVIEW rescans networks and
     * shows it only when the scan finds any; an empty scan leaves the visibility as it was.
     */
    fun updateReviewVisibility() {
        when(ReviewTapCounter.INSTANCE.currentMode) {
            ReviewMode.REVIEW -> {
                view?.findViewById<TextView>(ViewIds.shadow_review_button)?.visibility = View.GONE
            }
            ReviewMode.SHADOW_REVIEW -> {
                shadowReviews = NetworkHelper.scanBridanixNetworks(false)
                if(shadowReviews.isNotEmpty()) {
                    view?.findViewById<TextView>(ViewIds.shadow_review_button)?.visibility = View.VISIBLE
                }
            }
            ReviewMode.EDIT -> {
                view?.findViewById<TextView>(ViewIds.shadow_review_button)?.visibility = View.GONE
            }
            null -> {
                view?.findViewById<TextView>(ViewIds.shadow_review_button)?.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    override fun release() {
    }

    /**
     * Synchronized so the check and clear of isActive happen in one call at a time, and a burst of
     * frames yields a single submission.
     */
    @Synchronized override fun receiveDetections(detections: Detector.Detections<Barcode>) {
        val qrCodes: SparseArray<Barcode> = detections.detectedItems
        if (isActive && qrCodes.size() != 0) {
            Logger.debug(TAG, "receiveDetections (non null)")
            isActive = false
            // When several codes are in one frame, only the entry at index 0 of the array is used.
            val qrCode: Barcode = qrCodes.valueAt(0)
            val qrCodeData = qrCode.rawValue
            val vibrator: Vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(100)
            listener.onCodeSubmitted(qrCodeData, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment becomes the detector's processor, so receiveDetections gets every frame's
        // results.
        val detector: BarcodeDetector = BarcodeDetector.Builder(context).setBarcodeFormats(256).build()
        detector.setProcessor(this)

        val hasDetector: Boolean = detector.isOperational
        if (!hasDetector) {
            var messageId: Int
            val lowStorageFilter = IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)
            // Registering a null receiver only returns the current sticky low-storage broadcast,
            // so a non-null result means storage is low and picks that message.
            if (activity?.registerReceiver(null, lowStorageFilter) != null) {
                Logger.error(TAG, "Low storage - unable to start barcode detector")
                messageId = R.string.amb_error_low_storage
            } else {
                Logger.error(TAG, "Unknown issue - unable to start barcode detector")
                messageId = R.string.amb_error_detection_unavailable
            }
            Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show()
        }

        // When several cameras share a facing, each one overwrites the size found before it, so
        // the last one listed wins.
        val cameraManager: CameraManager = activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        var hasFront: Boolean = false
        var hasBack: Boolean = false
        var preferredBack: Size? = null
        var preferredFront: Size? = null
        try {
            for (cameraId: String in cameraManager.cameraIdList) {
                val characteristics: CameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)

                val configMap: StreamConfigurationMap? = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                val facing: Int? = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    hasBack = true
                    preferredBack = getLargestSize(configMap?.getOutputSizes(SurfaceHolder::class.java) ?: arrayOf())
                    if (preferredBack != null) {
                        Logger.debug(TAG, "Preferred back size set to max of [" + preferredBack.width + ", " + preferredBack.height + "]")
                    } else {
                        Logger.error(TAG, "Unable to find preferred back size")
                    }
                } else if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    preferredFront = getLargestSize(configMap?.getOutputSizes(SurfaceHolder::class.java) ?: arrayOf())
                    hasFront = true
                    if (preferredFront != null) {
                        Logger.debug(TAG, "Preferred front size set to max of [" + preferredFront.width + ", " + preferredFront.height + "]")
                    } else {
                        Logger.error(TAG, "Unable to find preferred front size")
                    }
                }
            }
        } catch (ex: CameraAccessException) {
            Logger.errorWithException(TAG, "Unable to access camera", ex)
        }

        // The back camera is preferred; if neither facing was found, the builder's own defaults
        // are left in place.
        val builder: CameraSource.Builder = CameraSource.Builder(context, detector).setRequestedFps(15.0f).setAutoFocusEnabled(true)
        if (hasBack) {
            builder.setFacing(CameraSource.CAMERA_FACING_BACK)
            if (preferredBack != null) {
                builder.setRequestedPreviewSize(preferredBack.width, preferredBack.height)
            }
        } else if (hasFront) {
            builder.setFacing(CameraSource.CAMERA_FACING_FRONT)
            if (preferredFront != null) {
                builder.setRequestedPreviewSize(preferredFront.width, preferredFront.height)
            }
        }
        cameraSource = builder.build()

        isActive = true
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // Starts on cameraView's holder; any failure is only logged and the preview stays
            // blank.
            cameraSource.start(cameraView.holder)
        } catch (ex: IOException) {
            Logger.error(TAG, "IO or Security exception acquiring camera: " + ex.message)
        } catch (ex: SecurityException) {
            Logger.error(TAG, "IO or Security exception acquiring camera: " + ex.message)
        } catch (ex: Exception) {
            Logger.error(TAG, "Generic exception acquiring camera: " + ex.message)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        cameraSource.stop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragView: View = View.inflate(activity, R.layout.fragment_camera_view, null)
        return fragView
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug(TAG, "onDestroy()")
        // The torch goes off before release because setTorch needs the source's Camera to still be
        // reachable.
        setTorch(false)
        cameraSource.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class SizeComparator : Comparator<Size> {
        /**
         * Compares by area, e.g. 1920x1080 against 1280x720 gives 2,073,600 − 921,600 > 0, so the
         * result is 1.
         */
        override fun compare(lhs: Size, rhs: Size): Int = java.lang.Long.signum((lhs.height * lhs.width - rhs.height * rhs.width).toLong())

        companion object {
            val ASCENDING = SizeComparator()
        }
    }

    companion object {
        private val TAG: String = CameraScanFragment::class.java.simpleName

        private fun applyFlashMode(parameters: Camera.Parameters, mode: String) {
            // An unsupported mode leaves the parameters unchanged, so setTorch then writes back
            // the same settings.
            if (mode == parameters.flashMode) {
                // Already the current flash mode
                return
            }
            val supportedModes: List<String>? = parameters.supportedFlashModes
            if (supportedModes != null && supportedModes.contains(mode)) {
                parameters.flashMode = mode
            }
        }
    }

    private object AutoFocusLogger: Camera.AutoFocusCallback {
        /**
         * Runs once per autoFocus request and only logs whether focusing succeeded.
         */
        override fun onAutoFocus(success: Boolean, camera: Camera?) {
            Logger.debug(TAG, "Auto-focus for camera completed.  Success: " + success)
        }
    }
}
