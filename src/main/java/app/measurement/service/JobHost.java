/*
 * Callbacks a job runner uses to ask about retries, pass intents and report that a job finished.
 */
package app.measurement.service;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobHost {
  boolean isRetryable(int jobId);

  void handleIntent(Intent intent);

  void finishJob(JobParameters params, boolean needsReschedule);
}
