/*
 * Renders the scene wizard's action-editing screen as a passive view driven by
 * ActionSelectionPresenter. On view creation it fills a RecyclerView of selectable actions and a
 * spinner of all actions. It then wires the spinner, level slider, level value text and level
 * label to presenter calls, and asks the presenter to refresh, which pushes state back through the
 * public setters. Setters and getters look up their widget on each call and do nothing, or return
 * null, while no view exists. The presenter fills each action row after the holder has found its
 * views.
 */
package us.bridanix.lighting.ui.scenes

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.ViewIds
import us.bridanix.lighting.model.Action
import us.bridanix.lighting.scenewizard.ActionSelectionPresenter

class EditSceneActionFragment : Fragment() {
    /**
     * Created together with the fragment, before any view exists, so presenter calls that arrive
     * early hit null views and change nothing.
     */
    val presenter = ActionSelectionPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_edit_scene_action, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adapters are attached before the listeners and before forceRefresh, so the refresh works
        // on a spinner and rows that already exist.
        setupActionList()
        setupListeners()
        presenter.forceRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Opens a numeric input dialog prefilled with currentLevel, or with 100 when it is null; Ok
     * passes the parsed value to the callback and Cancel does nothing.
     */
    fun showDimmerDialog(currentLevel: Int?, onDimmerLevelSelected: DimmerListener) {
        val builder = AlertDialog.Builder(activity)
        val editText = EditText(activity)

        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.setText((currentLevel ?: 100).toString())

        val dialog = builder
            .setTitle("Set Level")
            .setView(editText)
            .setPositiveButton("Ok", DimmerLevelClickListener(onDimmerLevelSelected, editText))
            .setNegativeButton("Cancel", CancelClickListener)
            .create()

        dialog.show()
    }

    /**
     * Must run while the view exists, because the spinner lookup uses view!! and throws otherwise.
     */
    private fun setupActionList() {
        val actionList = presenter.getSelectableActions()
        val actionAdapter = ActionAdapter(actionList)

        view?.findViewById<RecyclerView>(ViewIds.editScene_actions_recyclerView)?.adapter = actionAdapter
        view?.findViewById<RecyclerView>(ViewIds.editScene_actions_recyclerView)
            ?.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        // Each spinner row uses the spinner layout with its text in spinner_textView and lists
        // presenter.getActions() in order, so a spinner position is an index into that list.
        val spinnerAdapter = ArrayAdapter(
            activity as Context,
            R.layout.spinner,
            R.id.spinner_textView,
            presenter.getActions()
        )

        view!!.findViewById<Spinner>(ViewIds.editScene_startAction_spinner)!!.adapter = spinnerAdapter
    }

    private fun setupListeners() {
        view!!.findViewById<Spinner>(ViewIds.editScene_startAction_spinner)!!.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    presenter.selectAction(presenter.actionSource.invoke() ?: Action.NONE)
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    presenter.selectByIndex(position)
                }
            }

        // Writes the level as text; progress is a plain Int here, so the label shows a number such
        // as 40.
        val setLabelValue = { textView: TextView?, value: Int? -> textView?.text = value.toString() }

        view?.findViewById<SeekBar>(ViewIds.editScene_level_seekBar)?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // Fires for user drags and for programmatic progress changes alike, so
                // setDimmerProgress also refreshes the value label, which in turn triggers the
                // text watcher below.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    setLabelValue(view?.findViewById<TextView>(ViewIds.editScene_levelValue_textView), progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // The level reaches the presenter only when a drag ends, not on every step.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    presenter.setLevel(seekBar?.progress)
                }
            }
        )

        // Tapping the value text asks the presenter to bind the slider; the watcher below reports
        // every text change, whether it comes from setValueText or from the slider.
        view!!.findViewById<TextView>(ViewIds.editScene_levelValue_textView)!!.setOnClickListener { presenter.bindLevelSlider() }
        view?.findViewById<TextView>(ViewIds.editScene_levelValue_textView)?.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {

                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    presenter.onLevelTextChanged(text)
                }
            }
        )

        view?.findViewById<TextView>(ViewIds.editScene_levelLabel_textView)
            ?.setOnClickListener { presenter.runEditCallback() }
    }

    fun setDimmerValue(value: Int?) {
        // A null value returns early and leaves the slider where it is.
        view?.findViewById<SeekBar>(ViewIds.editScene_level_seekBar)?.progress = value ?: return
    }

    fun setIconVisible(isVisible: Boolean) {
        view?.findViewById<ImageView>(ViewIds.editScene_icon_imageView)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The divider is a background drawable on the top section; hiding it swaps in a transparent
     * color instead of changing visibility.
     */
    fun setDividerVisible(isVisible: Boolean) {
        view?.findViewById<ConstraintLayout>(ViewIds.editScene_topSection_layout)?.setBackgroundResource(
            if (isVisible)
                R.drawable.scene_wizard_top_section_divider
            else
                android.R.color.transparent
        )
    }

    fun setLevelLabelVisible(visible: Boolean) {
        view?.findViewById<TextView>(ViewIds.editScene_levelLabel_textView)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLevelLabelText(text: String?) {
        view?.findViewById<TextView>(ViewIds.editScene_levelLabel_textView)?.text = text
    }

    fun setOptionsVisible(visible: Boolean) {
        view?.findViewById<LinearLayout>(ViewIds.editScene_options_layout)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun setSpinnerVisible(visible: Boolean) {
        view?.findViewById<Spinner>(ViewIds.editScene_startAction_spinner)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setHintVisible(visible: Boolean) {
        view?.findViewById<TextView>(ViewIds.editScene_hint_textView)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The flag is inverted here: true hides the placeholder.
     */
    fun setPlaceholderHidden(hidden: Boolean) {
        view?.findViewById<TextView>(ViewIds.editScene_placeholder_textView)?.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    fun setActionsHidden(hidden: Boolean) {
        view?.findViewById<RecyclerView>(ViewIds.editScene_actions_recyclerView)?.visibility =
            if (hidden) View.GONE else View.VISIBLE
    }

    fun setPlaceholderText(text: String?) {
        view?.findViewById<TextView>(ViewIds.editScene_placeholder_textView)?.text = text
    }

    fun setValueText(text: String?) {
        view?.findViewById<TextView>(ViewIds.editScene_levelValue_textView)?.text = text
    }

    fun setDimmerProgress(progress: Int?) {
        view?.findViewById<SeekBar>(ViewIds.editScene_level_seekBar)?.progress = progress ?: return
    }

    fun setSelectedActionPosition(position: Int?) {
        // A null position leaves the current selection unchanged.
        view?.findViewById<Spinner>(ViewIds.editScene_startAction_spinner)?.setSelection(position ?: return)
    }

    fun refreshActions() {
        // Rebinds the rows, which calls the presenter's bindViewHolder again for each one that is
        // bound.
        view?.findViewById<RecyclerView>(ViewIds.editScene_actions_recyclerView)?.adapter?.notifyDataSetChanged()
    }

    /**
     * This getter and getDimmerLevel return null when no view exists, so callers must handle null.
     */
    fun getSelectedActionPosition(): Int? {
        return view?.findViewById<Spinner>(ViewIds.editScene_startAction_spinner)?.selectedItemPosition
    }

    fun getDimmerLevel(): Int? {
        return view?.findViewById<SeekBar>(ViewIds.editScene_level_seekBar)?.progress
    }

    inner class ActionAdapter(private val actions: List<Action>) : RecyclerView.Adapter<ActionViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, type: Int): ActionViewHolder {
            val view = layoutInflater.inflate(R.layout.scene_wizard_check_box_row, parent, false)
            return ActionViewHolder(view)
        }

        override fun getItemCount() = actions.size

        /**
         * The views are looked up before the presenter binds the row, because the holder's fields
         * stay null until bindViews runs.
         */
        override fun onBindViewHolder(viewHolder: ActionViewHolder, position: Int) {
            viewHolder.bindViews()
            presenter.bindViewHolder(viewHolder, position)
        }
    }

    /**
     * Not an inner class, so it holds no reference to the fragment; the presenter fills textView
     * and radioButton.
     */
    class ActionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        var textView: TextView? = null
            private set
        var radioButton: RadioButton? = null
            private set

        fun bindViews() {
            textView = view.findViewById(R.id.sceneWizard_checkBoxRow_textView)
            radioButton = view.findViewById(R.id.sceneWizard_checkBoxRow_radioButton)
        }
    }

    private class DimmerLevelClickListener(
        private val onDimmerLevelSelected: DimmerListener,
        private val text: EditText
    ) : DialogInterface.OnClickListener {
        /**
         * Text that is empty or does not fit an Int parses to null and is sent as 0; for example
         * "250" sends 250, while "" or "99999999999" sends 0.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            val level = text.text.toString().toIntOrNull()
            onDimmerLevelSelected.invoke(level ?: 0)
        }
    }

    /**
     * A stateless singleton, reused each time the dimmer dialog opens.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // No action needed
        }
    }
}

typealias DimmerListener = (Int?) -> Unit
