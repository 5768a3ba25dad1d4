package com.intellij.ssh

import com.intellij.util.messages.Topic

object SshConnectionService {
  /** Told of every request for a session or a channel. */
  interface Listener {
    fun sessionOrChannelRequested(user: String, host: String, port: Int)
  }

  val TOPIC = Topic(Listener::class.java)
}
