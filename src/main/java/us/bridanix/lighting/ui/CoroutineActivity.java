/*
 * Base activity that is a coroutine scope bound to its lifecycle. onCreate makes a fresh job,
 * getCoroutineContext pairs that job with the main dispatcher, and onDestroy cancels the job,
 * which also cancels every coroutine launched in this scope.
 */
package us.bridanix.lighting.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Dispatchers;

public abstract class CoroutineActivity extends AppCompatActivity implements CoroutineScope {

    private Job job;

    @NotNull
    @Override
    public CoroutineContext getCoroutineContext() {
        Job fJob = this.job;
        if (fJob == null) {
            // Reading the context before onCreate has set the job throws instead of returning a
            // context.
            Intrinsics.throwUninitializedPropertyAccessException("job");
        }
        return fJob.plus(Dispatchers.getMain());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.job = JobKt.Job(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Job fJob = this.job;
        if (fJob == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
        }
        fJob.cancel(null);
    }

}
