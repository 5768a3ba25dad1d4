/*
 * Connects an SSHJ client to the configured host, logs in with the password and returns the client
 * as an SshSessionChannelFactory. The indicator is checked after each blocking step, so a
 * cancellation ends the attempt with CancellationException. Any failure disconnects the client
 * before rethrowing. A refused login becomes AuthFailSshTransportException, other I/O errors
 * become SshException, and anything else passes unchanged.
 */
package com.intellij.ssh.impl.sshj

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.ssh.AuthFailSshTransportException
import com.intellij.ssh.SessionConfig
import com.intellij.ssh.SshException
import com.intellij.ssh.SshSessionChannelFactory
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.transport.verification.PromiscuousVerifier
import net.schmizz.sshj.userauth.UserAuthException
import java.io.IOException

@Throws(SshException::class)
fun setUpSessionForSshJ(sessionConfig: SessionConfig, progressIndicator: ProgressIndicator): SshSessionChannelFactory {
  val config = sessionConfig.connectionConfig
  val client = SSHClient()
  client.addHostKeyVerifier(PromiscuousVerifier())
  try {
    client.connect(config.host, config.port)
    progressIndicator.checkCanceled()
    client.authPassword(config.user, config.password)
    progressIndicator.checkCanceled()
    return SshSessionChannelFactory(client)
  }
  catch (e: Throwable) {
    client.disconnect()
    // UserAuthException is itself an IOException in SSHJ, so its branch must stay above the
    // IOException one.
    throw when (e) {
      is UserAuthException -> AuthFailSshTransportException(e)
      is IOException -> SshException(e.message, e)
      else -> e
    }
  }
}
