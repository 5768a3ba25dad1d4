/*
 * Pairs a login's details with an optional progress indicator and a backend, SSHJ by default.
 */
package com.intellij.ssh

import com.intellij.openapi.progress.ProgressIndicator

class SessionConfig(
  val connectionConfig: ConnectionConfig,
  val progressIndicator: ProgressIndicator? = null,
  val sshBackendLibrary: SshBackendLibrary = SshBackendLibrary.SSHJ,
)
