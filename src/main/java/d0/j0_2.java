package d0;

import kotlinx.coroutines.Job;

/**
 * Obfuscated name of kotlinx.coroutines.Job: holds the Job that v_2.j launched.
 */
public final class j0_2 {
    public final Job job;

    public j0_2(Job job) {
        this.job = job;
    }
}
