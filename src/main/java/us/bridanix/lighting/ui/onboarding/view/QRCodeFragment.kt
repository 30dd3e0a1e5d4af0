/*
 * Base fragment for a QR code step that binds its hosting activity as the QRCodeListener once the
 * view exists. Subclasses report submitted codes and scanned device lists through that protected
 * listener, which is unset before onViewCreated.
 */
package us.bridanix.lighting.ui.onboarding.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

open class QRCodeFragment : Fragment() {

    interface QRCodeListener {
        fun onCodeSubmitted(code: String, fragment: QRCodeFragment)
        fun onDevicesScanned(devices: List<String>)
    }

    protected lateinit var listener: QRCodeListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fails if the hosting activity does not implement QRCodeListener.
        listener = activity as QRCodeListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
