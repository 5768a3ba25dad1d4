// Stand-in for the host platform: the base of progress indicators, holding the cancelled flag.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressIndicator;
import java.util.concurrent.CancellationException;

public abstract class AbstractProgressIndicatorBase implements ProgressIndicator {
  private volatile boolean canceled;

  @Override
  public void cancel() {
    canceled = true;
  }

  @Override
  public boolean isCanceled() {
    return canceled;
  }

  @Override
  public void checkCanceled() {
    if (isCanceled()) throw new CancellationException("Cancelled");
  }
}
