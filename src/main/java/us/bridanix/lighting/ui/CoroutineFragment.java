package us.bridanix.lighting.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Fragment counterpart of CoroutineActivity. The job is created in onCreate and cancelled in
 * onDestroy, and onResumeTasks runs after every onDestroyView.
 */
public abstract class CoroutineFragment extends Fragment implements CoroutineScope {

    private Job job;

    @NotNull
    @Override
    public CoroutineContext getCoroutineContext() {

        Job fJob = this.job;
        if (fJob == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
        }
        return fJob.plus(Dispatchers.getMain());
    }

    /**
     * Called after super.onDestroyView() has returned.
     */
    public abstract void onResumeTasks();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new job is made each time onCreate runs, so a job cancelled on an earlier pass is never
        // reused.
        this.job = JobKt.Job(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Job fJob = this.job;
        if (fJob == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
        }
        fJob.cancel(null);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        onResumeTasks();
    }

}
