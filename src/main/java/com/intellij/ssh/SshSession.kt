/*
 * A session that can report whether it is connected and can disconnect.
 */
package com.intellij.ssh

interface SshSession {
  val isConnected: Boolean

  fun disconnect()
}
