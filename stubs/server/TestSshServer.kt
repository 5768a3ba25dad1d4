// Stand-in for a real SSH server, for the tests and the example: Apache MINA sshd on 127.0.0.1 and a
// free port, with one account, running exec commands with the system shell.
package stubs

import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.command.CommandFactory
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellFactory

class TestSshServer(user: String, password: String) : AutoCloseable {
  private val server = SshServer.setUpDefaultServer().apply {
    host = "127.0.0.1"
    keyPairProvider = SimpleGeneratorHostKeyProvider()
    passwordAuthenticator = PasswordAuthenticator { u, p, _ -> u == user && p == password }
    commandFactory = CommandFactory { channel, command -> ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel) }
    start()
  }

  val port: Int get() = server.port

  /** The number of open sessions, once it is [expected] or after five seconds. */
  fun openSessions(expected: Int): Int {
    repeat(50) { if (server.activeSessions.size != expected) Thread.sleep(100) }
    return server.activeSessions.size
  }

  override fun close() {
    server.stop(true)
  }
}
