/*
 * A base class for list row views. Each constructor calls initViews, which inflates the subclass's
 * layout into this FrameLayout and finds the label and chevron. Attaching the row to a window
 * calls acquireView, and detaching calls releaseView; both only write a debug log line. setEnabled
 * passes the state down to the label and chevron, and toString names the row by class, hash code
 * and label.
 */
package us.bridanix.lighting.ui.widgets.rows

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.util.Logger

abstract class RowLayout : FrameLayout {
  private var chevronView: View? = null
  private var labelView: TextView? = null

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    initViews()
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    initViews()
  }

  constructor(context: Context) : super(context) {
    initViews()
  }

  abstract fun getLayoutResId(): Int

  /**
   * This runs from the constructor, before any subclass field initializers. An override must call
   * super first, so the layout is in place before it looks up its own views.
   */
  protected open fun initViews() {
    Logger.verbose(TAG, "Setting up row view of type " + this.javaClass.simpleName)
    LayoutInflater.from(context).inflate(getLayoutResId(), this, true)
    findViewById<View?>(R.id.divider)
    labelView = findViewById<View>(R.id.label) as TextView
    chevronView = findViewById(R.id.chevron)
  }

  private fun log(method: String, detail: String?) {
    // The level is checked first, so the message and its toString call are built only when debug
    // output is on.
    if (Logger.instance.isLoggable(TAG, Logger.instance.getDebugLevel())) {
      val message = String.format("%s-%s: %s", method, detail, this)
      Logger.debug(TAG, message)
    }
  }

  fun acquireView(reason: String) {
    log("acquireView", reason)
  }

  fun releaseView(reason: String) {
    log("releaseView", reason)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    acquireView("onAttachedToWindow")
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    releaseView("onDetachedFromWindow")
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    if (label != null) {
      label!!.isEnabled = enabled
    }
    if (chevronView != null) {
      chevronView!!.isEnabled = enabled
    }
  }

  val label: TextView?
    get() = labelView

  override fun toString(): String {
    return String.format(
      "%s-%d%s",
      this.javaClass.simpleName,
      this.hashCode(),
      if (label != null) String.format(": label='%s'", label!!.getText()) else ""
    )
  }

  companion object {
    /**
     * The companion init replaces this default with the value from RowAdapter.getTAG, so every row
     * logs under that tag.
     */
    private var TAG: String = "RowAdapter"

    init {
      TAG = RowAdapter.getTAG()
    }
  }
}
