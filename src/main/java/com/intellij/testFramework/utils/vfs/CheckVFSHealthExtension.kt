/*
 * Asks the given checker for a fresh VFS health check report and returns it unchanged.
 */
package com.intellij.testFramework.utils.vfs

import com.intellij.openapi.vfs.newvfs.persistent.VFSHealthChecker

private suspend fun currentReport(checker: VFSHealthChecker): VFSHealthChecker.VFSHealthCheckReport {
  return checker.checkHealth(true)
}
