// Stand-in for the host platform: a progress indicator that can be cancelled.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void cancel();

  boolean isCanceled();

  /** Throws {@link java.util.concurrent.CancellationException} once cancelled. */
  void checkCanceled();
}
