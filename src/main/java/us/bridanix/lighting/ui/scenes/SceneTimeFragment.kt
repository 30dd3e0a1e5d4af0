/*
 * Shows the schedule step of a scene editor and serves as a passive view for SchedulePresenter,
 * which reads the form through the getters and pushes state back through the setters. Once the
 * view exists, onViewCreated attaches a RecyclerView and a spinner that both list the presenter's
 * options, wires clicks and spinner selections to presenter calls, and then asks the presenter to
 * refresh. Every accessor looks its widget up through the nullable view, so getters return null
 * and setters have no effect while no view exists. List rows are filled by handing each view
 * holder and its position to the presenter.
 */
package us.bridanix.lighting.ui.scenes

import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.scenewizard.SchedulePresenter
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.util.ViewPadding

open class SceneTimeFragment : Fragment() {

    /**
     * The presenter is built together with the fragment, before onCreateView runs, so it can hold
     * this reference long before any widget exists; open lets a subclass supply another presenter.
     */
    open val viewModel = SchedulePresenter(this)

    /**
     * The list and the spinner are both built from viewModel.options, so a spinner position and a
     * list position refer to the same option as long as the presenter returns the same sequence
     * both times.
     */
    private fun setupAdapters() {
        val list = viewModel.options
        val adapter = OptionAdapter(list)
        view?.findViewById<RecyclerView>(R.id.schedules_recyclerView)?.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.schedules_recyclerView)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val spinnerList = viewModel.options
        // ArrayAdapter puts each option's toString into spinner_textView of the spinner row
        // layout.
        val spinnerAdapter = ArrayAdapter(activity as Context, R.layout.spinner, R.id.spinner_textView, spinnerList)
        view?.findViewById<Spinner>(R.id.editScene_scheduleType_spinner)?.adapter = spinnerAdapter
    }

    private fun setupListeners() {
        view?.findViewById<TextView>(R.id.edit_schedule_title_editText)?.setOnClickListener { viewModel.handleReviewMode() }
        view?.findViewById<TextView>(R.id.edit_scene_description_editText)?.setOnClickListener { viewModel.openSchedulePage() }
        view?.findViewById<ImageView>(R.id.edit_schedule_icon)?.setOnClickListener { viewModel.showAlert() }
        view?.findViewById<FontIcon>(R.id.edit_schedule_font_icon)?.setOnClickListener { viewModel.showAlert() }
        // The raw spinner position goes straight to the presenter; for example, picking the third
        // entry calls onOptionSelected(2).
        view?.findViewById<Spinner>(R.id.editScene_scheduleType_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.onOptionSelected(position)
            }
            // An empty selection leaves the presenter untouched.
            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }
    }

    fun showSyncAlert(syncAlert: SyncAlert) {
        syncAlert.showAlert(activity)
    }

    /**
     * Returns null before the view is created or after it is destroyed, and otherwise the current
     * text, which may be empty.
     */
    fun getTitleText(): String? {
        return view?.findViewById<TextView>(R.id.edit_schedule_title_editText)?.text?.toString()
    }

    fun getScheduleTypePosition(): Int? {
        return view?.findViewById<Spinner>(R.id.editScene_scheduleType_spinner)?.selectedItemPosition
    }

    fun getDescriptionText(): String? {
        return view?.findViewById<TextView>(R.id.edit_scene_description_editText)?.text?.toString()
    }

    fun refreshList() {
        view?.findViewById<RecyclerView>(R.id.schedules_recyclerView)?.adapter?.notifyDataSetChanged()
    }

    /**
     * The tag names the dialog in the fragment manager; a null minutes value is passed on
     * unchanged.
     */
    fun showMinutesPicker(minutes: Int?, onMinutesSelected: (Int) -> Unit) {
        MinutesPickerDialogFragment.factory.newInstance({ onMinutesSelected(it); }, minutes).show(getFragmentManager(), "MinutesPickerFragment")
    }

    fun showTimePicker(hour: Int?, minute: Int?, onTimeSet: (Int, Int) -> Unit) {
        // A null hour or minute opens the picker at 0, so no stored time starts at midnight; false
        // selects the 12-hour display, while the callback still receives the hour as 0 to 23.
        val dialog = TimePickerDialog(activity, R.style.TimePickerTheme, TimePickerDialog.OnTimeSetListener { _, selectedHour, selectedMinute -> onTimeSet(selectedHour, selectedMinute) }, hour ?: 0, minute ?: 0, false)
        dialog.show()
    }

    fun setTitleGravity(expand: Boolean?) {
        // Three states: true aligns to START, false to END, and null, the case with no answer,
        // centers the title.
        view?.findViewById<TextView>(R.id.edit_schedule_title_editText)?.gravity = if (expand == true) Gravity.START else if (expand == false) Gravity.END else Gravity.CENTER
    }

    fun setTitle(title: String?) {
        view?.findViewById<TextView>(R.id.edit_schedule_title_editText)?.text = title;
    }

    fun setTitleBackground(transparent: Boolean) {
        // Transparent removes the background drawable altogether rather than painting a
        // transparent color.
        if (transparent) {
            view?.findViewById<TextView>(R.id.edit_schedule_title_editText)?.background = null
        } else {
            view?.findViewById<TextView>(R.id.edit_schedule_title_editText)?.setBackgroundColor(resources.getColor(R.color.amb_background_bright))
        }
    }

    fun setListHidden(hidden: Boolean) {
        view?.findViewById<RecyclerView>(R.id.schedules_recyclerView)?.visibility = if(hidden) View.GONE else View.VISIBLE
    }

    fun setTitleHidden(hidden: Boolean) {
        view?.findViewById<TextView>(R.id.edit_schedule_title_editText)?.visibility = if(hidden) View.GONE else View.VISIBLE
    }

    fun setDescriptionHidden(hidden: Boolean) {
        view?.findViewById<TextView>(R.id.edit_scene_description_editText)?.visibility = if(hidden) View.GONE else View.VISIBLE
    }

    fun setDescriptionBackground(runReviewMode: Boolean) {
        view?.findViewById<TextView>(R.id.edit_scene_description_editText)?.setBackgroundResource(if(runReviewMode) android.R.color.transparent else R.color.edit_scene_title_background)
    }

    /**
     * A null type keeps the current selection; otherwise type is a spinner position and so an
     * index into the presenter's options.
     */
    fun setScheduleTypeSelection(type:Int?) {
        if (type != null) {
            view?.findViewById<Spinner>(R.id.editScene_scheduleType_spinner)?.setSelection(type)
        }
    }

    fun setIconVisible(visible: Boolean) {
        view?.findViewById<ImageView>(R.id.edit_schedule_imageView)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Takes a raw View visibility constant such as VISIBLE, INVISIBLE or GONE, so unlike the
     * Boolean setters it can keep layout space; null is ignored.
     */
    fun setTitleVisibility(visibility: Int?) {
        if (visibility != null) {
            view?.findViewById<TextView>(R.id.edit_schedule_title_editText)?.visibility = visibility
        }
    }

    fun setDividerVisible(hasDetail: Boolean) {
        // The divider is the background drawable of the top layout, so hiding it swaps in a
        // transparent color.
        view?.findViewById<ConstraintLayout>(R.id.edit_schedule_top_constraintLayout)?.setBackgroundResource(if (hasDetail) R.drawable.scene_wizard_top_section_divider else android.R.color.transparent)
    }

    fun setIconFontVisible(visible: Boolean) {
        view?.findViewById<FontIcon>(R.id.edit_schedule_font_icon)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSpinnerVisible(visible: Boolean) {
        view?.findViewById<Spinner>(R.id.editScene_scheduleType_spinner)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSubtitleVisible(visible: Boolean) {
        view?.findViewById<TextView>(R.id.edit_schedule_subtitleTextView)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSubtitlePadding(narrow: Boolean) {
        // The view may be null here; ViewPadding receives it as found.
        ViewPadding.instance.setVerticalPaddingRes(view?.findViewById<TextView>(R.id.edit_schedule_subtitleTextView), if(narrow) R.dimen.edit_scene_fragment_padding_slim else R.dimen.edit_scene_fragment_padding )
    }

    fun setDescriptionPadding(narrow: Boolean) {
        ViewPadding.instance.setVerticalPaddingRes(view?.findViewById<TextView>(R.id.edit_scene_description_editText), if(narrow) R.dimen.edit_scene_fragment_padding_slim else R.dimen.edit_scene_fragment_padding )
    }

    fun setSubtitleText(detail: String?) {
        view?.findViewById<TextView>(R.id.edit_schedule_subtitleTextView)?.text = detail
    }

    fun setDescriptionText(description: String?) {
        view?.findViewById<TextView>(R.id.edit_scene_description_editText)?.text = description
    }

    fun setDescriptionTextSize(small: Boolean) {
        // Reading resources needs an attached fragment, so the size change is skipped while
        // activity is null; getDimension already yields pixels, which is why the unit is PX and no
        // scaling is applied twice.
        if (activity != null) {
            view?.findViewById<TextView>(R.id.edit_scene_description_editText)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(if(small) R.dimen.edit_scene_fragment_text_size else R.dimen.edit_scene_fragment_title_text_size))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_scene_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adapters must exist before listeners and refresh, so that selections and presenter
        // updates land on populated widgets.
        setupAdapters()
        setupListeners()
        viewModel.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inner so rows can reach the fragment's presenter and layoutInflater; the adapter keeps the
     * list it was given, which is why refreshList only needs notifyDataSetChanged.
     */
    inner class OptionAdapter(private val options: List<SchedulePresenter.ScheduleOption>) : RecyclerView.Adapter<OptionViewHolder>() {
        override fun getItemCount(): Int {
            return options.size
        }

        override fun onBindViewHolder(viewHolder: OptionViewHolder, position: Int) {
            // The row views are looked up first so that the presenter finds titleView and
            // radioButton set when it binds the option at this position.
            viewHolder.bindViews()
            viewModel.bindOption(viewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val newView = layoutInflater.inflate(R.layout.scene_wizard_check_box_row, parent, false)
            return OptionViewHolder(newView)
        }
    }

    /**
     * Holds row widgets for the presenter; container comes from the row root and is null when that
     * root is not a ConstraintLayout.
     */
    class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView? = null
            private set
        var radioButton: RadioButton? = null
            private set
        var container: ConstraintLayout? = null
            private set
        init { container = view as? ConstraintLayout }

        /**
         * Looks the title and radio button up again on every bind rather than once at creation.
         */
        fun bindViews() {
            titleView = itemView.findViewById(R.id.sceneWizard_checkBoxRow_textView)
            radioButton = itemView.findViewById(R.id.sceneWizard_checkBoxRow_radioButton)
        }
    }
}
