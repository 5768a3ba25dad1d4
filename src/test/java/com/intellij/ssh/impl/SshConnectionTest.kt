/*
 * Tests the SSH connection pool against a local test server: checking logins, reusing and
 * replacing pooled sessions, exec channels, moving past sessions that refuse channels,
 * cancellation and dispose. JUnit creates a new instance per test, so each test gets its own
 * server, connection and event lists. The two listeners record each request's port and each
 * created session, so tests can count requests and compare announced sessions with the pool.
 */
package com.intellij.ssh.impl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.ssh.ChannelSshTransportException
import com.intellij.ssh.ConnectionConfig
import com.intellij.ssh.SessionConfig
import com.intellij.ssh.SshConnectionService
import com.intellij.ssh.SshException
import com.intellij.ssh.SshSession
import com.intellij.ssh.channels.SshExecChannel
import com.intellij.ssh.ui.SshConnectionStateListener
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import stubs.TestSshServer
import java.io.IOException
import java.util.concurrent.CancellationException

class SshConnectionTest {
  private val server = TestSshServer("demo", "secret")
  private val connection = SshConnection("demo", "127.0.0.1", server.port)
  private val config = config("secret")
  /**
   * One port per sessionOrChannelRequested event; in the tests each connect, getSshSession or
   * openChannel call adds one.
   */
  private val requested = mutableListOf<Int>()
  /**
   * Sessions announced through connectionCreated, in order, compared with getSessions to check
   * each pooled session was announced once.
   */
  private val created = mutableListOf<SshSession>()

  /**
   * Subscribing at construction records events from every call a test makes.
   */
  init {
    val bus = ApplicationManager.getApplication().messageBus
    bus.subscribe(SshConnectionService.TOPIC, object : SshConnectionService.Listener {
      override fun sessionOrChannelRequested(user: String, host: String, port: Int) {
        requested += port
      }
    })
    bus.subscribe(SshConnectionStateListener.AUTH_TOPIC, object : SshConnectionStateListener {
      override fun connectionCreated(session: SshSession) {
        created += session
      }
    })
  }

  @AfterEach
  fun tearDown() {
    // Runs even where a test already disposed the connection or closed the server, so a second
    // dispose and a second close must both be allowed.
    connection.dispose()
    server.close()
  }

  /**
   * The server accepts only demo with secret, so any other password must fail to log in.
   */
  private fun config(password: String) = SessionConfig(ConnectionConfig("demo", "127.0.0.1", server.port, password))

  /**
   * Opens an exec channel through the pool, reads the command's output to its end, then closes the
   * channel through use.
   */
  private fun run(command: String) = connection.openChannel(config) { SshExecChannel(it, command) }.use {
    it.output.bufferedReader().readText()
  }

  @Test
  fun `checkCanAuthenticate pools the checked session, gives false for a wrong password, and throws when it cannot connect`() {
    // A wrong password gives false rather than an exception, and nothing is pooled even with
    // addToPool.
    assertFalse(connection.checkCanAuthenticate(config("wrong"), addToPool = true))
    assertEquals(emptyList<SshSession>(), connection.getSessions())
    // Without addToPool the checked session must not stay open; openSessions waits up to five
    // seconds for the server to report zero.
    assertTrue(connection.checkCanAuthenticate(config))
    assertEquals(0, server.openSessions(0))

    // With addToPool the checked session joins the pool, is announced once, and is what connect
    // returns afterwards.
    assertTrue(connection.checkCanAuthenticate(config, addToPool = true))
    assertEquals(connection.getSessions(), created)
    assertSame(created.single(), connection.connect(config))

    // When it cannot connect at all, the check throws SshException instead of returning false.
    server.close()
    assertThrows(SshException::class.java) { connection.checkCanAuthenticate(config) }
  }

  @Test
  fun `a second checked session is not pooled`() {
    // A session is already pooled, so a successful check must neither add nor announce a second
    // one.
    val session = connection.connect(config)
    assertTrue(connection.checkCanAuthenticate(config, addToPool = true))
    assertEquals(listOf(session), connection.getSessions())
    assertEquals(listOf(session), created)
  }

  @Test
  fun `connect hands out the pooled session and replaces a disconnected one`() {
    val session = connection.connect(config)
    // Both calls raise a request event, hence two ports, but both return the one pooled session.
    assertSame(session, connection.getSshSession(config))
    assertEquals(listOf(server.port, server.port), requested)

    // A session disconnected from outside is replaced on the next connect; the replacement is
    // announced and is the only pooled session left.
    session.disconnect()
    val replacement = connection.connect(config)
    assertNotSame(session, replacement)
    assertTrue(replacement.isConnected)
    assertEquals(listOf(replacement), connection.getSessions())
    assertEquals(listOf(session, replacement), created)
  }

  @Test
  fun `openChannel runs a command on the pooled session`() {
    // Each command gets its own channel and request event, but both share one pooled session.
    assertEquals("hello\n", run("echo hello"))
    assertEquals("again\n", run("echo again"))
    assertEquals(1, connection.getSessions().size)
    assertEquals(2, requested.size)
    assertEquals(connection.getSessions(), created)
  }

  @Test
  fun `openChannel moves on from a session that refuses a channel, and stops on another error`() {
    // The creator refuses only on the pooled session, so openChannel opens a second session and
    // succeeds there; the refusing one stays pooled, giving two.
    val refusing = connection.connect(config)
    val channel = connection.openChannel(config) {
      if (it === refusing) throw ChannelSshTransportException(IOException("refused"))
      SshExecChannel(it, "true")
    }
    channel.close()
    assertEquals(2, connection.getSessions().size)

    // Any SshException other than a channel refusal propagates, and no further session is opened.
    assertThrows(SshException::class.java) { connection.openChannel(config) { throw SshException("failed") } }
    assertEquals(2, connection.getSessions().size)
  }

  @Test
  fun `a cancelled indicator stops the connection`() {
    // Cancelled before the call, so connect throws CancellationException and pools nothing.
    val indicator = EmptyProgressIndicator().apply { cancel() }
    val cancelled = SessionConfig(config.connectionConfig, indicator)
    assertThrows(CancellationException::class.java) { connection.connect(cancelled) }
    assertEquals(emptyList<SshSession>(), connection.getSessions())
  }

  @Test
  fun `dispose disconnects every session and refuses later calls`() {
    val session = connection.connect(config)
    System.gc() // collects the setup's indicator, still counted by the weak set that dispose() reads
    connection.dispose()
    // dispose disconnects the pooled session, and a later openChannel throws
    // IllegalStateException.
    assertFalse(session.isConnected)
    assertThrows(IllegalStateException::class.java) { run("true") }
  }
}
