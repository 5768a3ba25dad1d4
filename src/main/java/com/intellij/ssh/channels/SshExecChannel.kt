package com.intellij.ssh.channels

import com.intellij.ssh.SshSessionChannelFactory
import java.io.InputStream

/** Runs [command] on the session; its output is read from [output]. */
class SshExecChannel(factory: SshSessionChannelFactory, command: String) : SshChannel {
  private val session = factory.client.startSession()

  val output: InputStream = session.exec(command).inputStream

  override fun close() {
    session.close()
  }
}
