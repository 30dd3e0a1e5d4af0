/*
 * Shows the task strings from the "tasks" argument and tells the hosting activity, through
 * InputListener, once the list is in place. onCreateView hides the menu and binds the activity,
 * which must implement InputListener, so that onViewCreated can call it after building the
 * adapter. setTasks and setTasksEnabled work only after onViewCreated has set the list view.
 */
package us.bridanix.lighting.ui.onboarding.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import us.bridanix.ambient.R
import us.bridanix.lighting.ViewIds
import us.bridanix.lighting.ui.adapters.TaskListAdapter

class WaitingFragment : Fragment() {
    private lateinit var mTaskListAdapter: TaskListAdapter
    private lateinit var mTaskListView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setMenuVisibility(false)
        mViewOps = activity as InputListener
        return inflater.inflate(R.layout.fragment_waiting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tasks = arguments?.getStringArrayList("tasks")
        mTaskListView = view.findViewById(ViewIds.task_list)!!
        setTasks(tasks)
        mViewOps.onInputReceived()
    }

    fun setTasks(tasks: ArrayList<String>?) {
        // A fresh adapter replaces the old one on each call; a missing "tasks" argument is passed
        // on as null.
        mTaskListAdapter = TaskListAdapter(context, tasks)
        mTaskListView.adapter = mTaskListAdapter
        mTaskListAdapter.notifyDataSetChanged()
    }

    fun setTasksEnabled(enabled: Boolean) {
        mTaskListAdapter.advanceTask(enabled)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private lateinit var mViewOps: InputListener

    interface InputListener {
        fun onInputReceived()
    }
}
