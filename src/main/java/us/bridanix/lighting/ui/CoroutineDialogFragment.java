package us.bridanix.lighting.ui;

import android.os.Bundle;
import android.support.v4.app.f_2;

import org.jetbrains.annotations.NotNull;

import d.p.CoroutineContext;
import d.s.b.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.j1;
import kotlinx.coroutines.t0;

/**
 * Dialog counterpart of CoroutineActivity. The job is created in p0 and cancelled in v0, and
 * onResumeTasks runs after every x0.
 */
public abstract class CoroutineDialogFragment extends f_2 implements CoroutineScope {

    private Job job;

    @NotNull
    @Override
    public CoroutineContext getCoroutineContext() {
        Job fJob = this.job;
        if (fJob == null) {
            Intrinsics.j("job");
        }
        return fJob.plus(t0.c());
    }

    /**
     * Called after super.x0() has returned.
     */
    public abstract void onResumeTasks();

    @Override
    public void p0(Bundle savedInstanceState) {
        super.p0(savedInstanceState);
        // A new job is made each time p0 runs, so a job cancelled on an earlier pass is never
        // reused.
        this.job = j1.b(null, 1, null);
    }

    @Override
    public void v0() {
        super.v0();
        Job fJob = this.job;
        if (fJob == null) {
            Intrinsics.j("job");
        }
        fJob.cancel();
    }

    @Override public void x0() {
        super.x0();
        onResumeTasks();
    }
}
