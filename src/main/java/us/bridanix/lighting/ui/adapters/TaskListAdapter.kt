/*
 * Shows an ordered list of task labels with a status per row: completed rows show a checkmark, the
 * current row shows a spinner and the remaining rows show neither. TaskProgress owns the labels,
 * the stored status of each item and a cursor pointing at the current task. advanceTask moves the
 * cursor through markCurrent and then tells the list to redraw. getView asks TaskProgress for each
 * row's label and status. The current row's IN_PROGRESS status is derived from the cursor rather
 * than stored.
 */
package us.bridanix.lighting.ui.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ProgressBar
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.util.Logger

class TaskListAdapter(private val context: Context?, taskLabels: ArrayList<String>?) : BaseAdapter() {
    /**
     * Assigned once, in the init block at the end of the class.
     */
    private val tasks: TaskProgress

    /**
     * Internally stores and manages a progression through a task list with three
     * possible task statuses: not started, in progress, and completed
     */
    class TaskProgress(taskLabels: ArrayList<String>?) {
        /**
         * markCurrent only ever stores COMPLETE_SUCCESS; IN_PROGRESS is never stored and is
         * reported by getStatus only for the cursor's row.
         */
        enum class Status {
            NOT_STARTED, IN_PROGRESS, COMPLETE_SUCCESS
        }

        /**
         * Index of the task being worked on; it never moves past the last index.
         */
        private var currentIndex = 0
        private var items: ArrayList<TaskItem>? = null

        init {
            items = ArrayList()
            if (taskLabels != null) {
                for (label in taskLabels) {
                    items?.add(TaskItem(label))
                }
            }
        }

        @Synchronized
        private fun isValidIndex(index: Int): Boolean {
            // Treats a null list as empty, so every index is invalid.
            return (index >= 0) && (index < (items?.size ?: 0))
        }

        @Synchronized
        fun getLabel(index: Int): String? {
            // An out-of-range index is logged and yields an empty label.
            var label: String? = ""
            if (isValidIndex(index) && (items != null)) {
                label = items!![index].label
            } else {
                Logger.error(TAG, "Error -- out of bounds on Label get")
            }
            return label
        }

        @Synchronized
        fun getStatus(index: Int): Status {
            // An out-of-range index is logged and reported as NOT_STARTED.
            var status = Status.NOT_STARTED
            if (isValidIndex(index) && (items != null)) {
                // The entry at currentIndex reports IN_PROGRESS unless its stored status is
                // COMPLETE_SUCCESS.
                status = if (index == currentIndex && items!![index].status != Status.COMPLETE_SUCCESS) {
                    Status.IN_PROGRESS
                } else {
                    items!![index].status
                }
            } else {
                Logger.error(TAG, "Error -- out of bounds on Status get")
            }
            return status
        }

        val size: Int
            get() {
                var size = 0
                if (items != null) {
                    size = items!!.size
                }
                return size
            }

        /**
         * With complete false, nothing changes. With three tasks and the cursor at 0,
         * markCurrent(true) completes item 0 and moves the cursor to 1, which then reports
         * IN_PROGRESS. The third call completes item 2 but leaves the cursor on it, so every row
         * reports COMPLETE_SUCCESS. An empty list fails the check on index 0 and only logs.
         */
        @Synchronized
        fun markCurrent(complete: Boolean) {
            if (isValidIndex(currentIndex) && (items != null)) {
                if (complete) {
                    items!![currentIndex].status = Status.COMPLETE_SUCCESS
                    if (currentIndex < items!!.size - 1) {
                        currentIndex++
                    }
                }
            } else {
                Logger.error(TAG, "Error -- out of bounds on Status update")
            }
        }

        private class TaskItem(val label: String) {
            var status = Status.NOT_STARTED
        }
    }

    @Synchronized
    fun advanceTask(success: Boolean) {
        tasks.markCurrent(success)
        // Makes the list call getView again, so the new statuses are drawn.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return tasks.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Inflates a fresh row on every call instead of reusing convertView, so no row carries another
     * row's spinner or checkmark state.
     */
    @Synchronized
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view: View? = null
        if (position < tasks.size) {
            val inflator = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflator.inflate(R.layout.task_list_item, parent,false)
            val label = view?.findViewById<TextView>(R.id.task)
            val spinner = view.findViewById<ProgressBar>(R.id.task_item_spinner)!!
            val textString = tasks.getLabel(position)
            label?.text = textString
            val checkmark = view.findViewById<FontIcon>(R.id.check_mark)!!
            label?.setTypeface(null, Typeface.NORMAL)
            when (tasks.getStatus(position)) {
                TaskProgress.Status.COMPLETE_SUCCESS -> {
                    spinner.visibility = View.GONE
                    checkmark.visibility = View.VISIBLE
                    checkmark.setText(R.string.amb_icon_check)
                }
                TaskProgress.Status.IN_PROGRESS -> {
                    spinner.visibility = View.VISIBLE
                    checkmark.visibility = View.GONE
                }
                // The spinner's visibility is left as the layout inflates it.
                TaskProgress.Status.NOT_STARTED -> {
                    checkmark.visibility = View.GONE
                }
            }
        }
        return view
    }

    companion object {
        /**
         * Tag used by Logger.error for the out-of-range messages.
         */
        private val TAG: String = TaskListAdapter::class.java.simpleName
    }

    init {
        tasks = TaskProgress(taskLabels)
    }
}
