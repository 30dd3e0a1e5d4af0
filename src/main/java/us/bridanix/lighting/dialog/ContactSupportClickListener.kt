/*
 * Opens the support screen: each click shows a new SupportFragment through the activity's support
 * fragment manager, tagged "support_fragment".
 */
package us.bridanix.lighting.dialog

import android.support.v4.app.FragmentActivity
import android.view.View
import us.bridanix.lighting.ui.permissions.SupportFragment

internal class ContactSupportClickListener(// Member Variables
        private val activity: FragmentActivity?) : View.OnClickListener {

    override fun onClick(v: View?) {
        val fm = (this.activity as FragmentActivity).supportFragmentManager
        val contactSupportFragment = SupportFragment.newInstance()
        contactSupportFragment.show(fm, "support_fragment")
    }
}
