/*
 * Topic listener told each time a connection is created, with its new session.
 */
package com.intellij.ssh.ui

import com.intellij.ssh.SshSession
import com.intellij.util.messages.Topic

interface SshConnectionStateListener {
  fun connectionCreated(session: SshSession)

  companion object {
    val AUTH_TOPIC = Topic(SshConnectionStateListener::class.java)
  }
}
