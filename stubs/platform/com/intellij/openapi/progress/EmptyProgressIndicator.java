// Stand-in for the host platform: a progress indicator that shows nothing.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.AbstractProgressIndicatorBase;

public class EmptyProgressIndicator extends AbstractProgressIndicatorBase {
}
