/*
 * A list row that shows a value text beside the base row's label and chevron. It inflates
 * row_key_value, finds the value view in initViews, and extends setEnabled and toString to cover
 * it.
 */
package us.bridanix.lighting.ui.widgets.rows

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import us.bridanix.ambient.R

class RowKeyValue : RowLayout {
  // Set by initViews during the base constructor, so it has no initializer of its own.
  private lateinit var valueView: TextView

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context) : super(context)

  override fun getLayoutResId(): Int {
    return R.layout.row_key_value
  }

  /**
   * The RowLayout constructor calls this. super.initViews must inflate the layout before
   * R.id.value can be found.
   */
  override fun initViews() {
    super.initViews()
    valueView = findViewById<View>(R.id.value) as TextView
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    if (valueView != null) {
      valueView!!.isEnabled = enabled
    }
  }

  /**
   * Example output: "RowKeyValue-12345: label='Name', value='On'".
   */
  override fun toString(): String {
    return String.format(
      "%s, value='%s'", super.toString(),
      if (valueView != null) valueView!!.text else null
    )
  }
}
