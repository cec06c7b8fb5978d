package d0;

import kotlinx.coroutines.Job;

/**
 * The kotlinx.coroutines.Job that coroutines.Coroutines.launch started, under the name its callers
 * store it as.
 */
public final class CancellationHandle {
    public final Job job;

    public CancellationHandle(Job job) {
        this.job = job;
    }
}
