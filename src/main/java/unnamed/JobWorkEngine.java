/*
 * Runs a JobIntentService on the platform JobServiceEngine. onStartJob stores the job parameters
 * and calls the service's a(false); dequeueWorkItem then pulls queued JobWorkItems from those
 * parameters and wraps them. onStopJob cancels the service's AsyncTask and clears the parameters
 * under the lock, after which dequeueWorkItem returns null.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

public final class JobWorkEngine extends JobServiceEngine {
    public final JobIntentService service;
    public final Object lock = new Object();
    public JobParameters params;

    public JobWorkEngine(JobIntentService jobIntentService) {
        super(jobIntentService);
        this.service = jobIntentService;
    }

    public final IBinder getEngineBinder() {
        return getBinder();
    }

    public final WorkItemWrapper dequeueWorkItem() {
        JobWorkItem jobWorkItem;
        synchronized (this.lock) {
            if (this.params == null) {
                return null;
            }
            jobWorkItem = this.params.dequeueWork();
        }
        if (jobWorkItem == null) {
            return null;
        }
        // Uses the service's class loader so Parcelable extras of the app's own classes can be
        // unmarshalled from the work intent.
        jobWorkItem.getIntent().setExtrasClassLoader(this.service.getClassLoader());
        return new WorkItemWrapper(this, jobWorkItem);
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        this.params = jobParameters;
        this.service.a(false);
        // Returning true tells the system the job keeps running after this method returns.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        AsyncTask task = this.service.f;
        if (task != null) {
            task.cancel(false);
        }
        synchronized (this.lock) {
            this.params = null;
        }
        return true;
    }
}
