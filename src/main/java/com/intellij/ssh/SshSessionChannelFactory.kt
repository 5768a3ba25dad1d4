/*
 * Wraps a logged-in SSHJ client as an SshSession and opens channels on it through a creator the
 * caller gives. Channel failures come out as this package's exceptions, so callers only need to
 * catch SshException.
 */
package com.intellij.ssh

import com.intellij.ssh.channels.SshChannel
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.connection.channel.OpenFailException
import java.io.IOException

/** A logged-in SSH session that opens channels. */
class SshSessionChannelFactory(val client: SSHClient) : SshSession {
  override val isConnected: Boolean
    get() = client.isConnected

  override fun disconnect() {
    client.disconnect()
  }

  @Throws(SshException::class)
  fun <R : SshChannel> openChannel(channelCreator: (SshSessionChannelFactory) -> R): R {
    try {
      return channelCreator(this)
    }
    catch (e: OpenFailException) {
      // OpenFailException extends IOException in SSHJ, so it must be caught first, or refusals
      // would become plain SshException.
      throw ChannelSshTransportException(e)
    }
    catch (e: IOException) {
      throw SshException(e.message, e)
    }
  }
}
