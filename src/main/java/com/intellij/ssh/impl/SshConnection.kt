/*
 * Pools SSH sessions to one user, host and port, and hands out either a pooled session or a
 * channel opened on one, creating a new session through the SSHJ backend when none serves.
 * Requests are served one at a time under serveLock over the sessions pool. Every established
 * session is also recorded in allSessions under disposeLock, so dispose can disconnect it. The
 * progress indicators of connections still being set up are kept so dispose can cancel them too.
 * Each request is announced on an application message bus topic, and newly created sessions are
 * announced on the auth topic once the serve lock is released.
 */
package com.intellij.ssh.impl

import com.intellij.execution.process.ProcessIOExecutorService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.AbstractProgressIndicatorBase
import com.intellij.ssh.AuthFailSshTransportException
import com.intellij.ssh.ChannelSshTransportException
import com.intellij.ssh.SessionConfig
import com.intellij.ssh.SshBackendLibrary
import com.intellij.ssh.SshBundle
import com.intellij.ssh.SshConnectionService
import com.intellij.ssh.SshException
import com.intellij.ssh.SshSession
import com.intellij.ssh.SshSessionChannelFactory
import com.intellij.ssh.channels.SshChannel
import com.intellij.ssh.impl.sshj.setUpSessionForSshJ
import com.intellij.ssh.ui.SshConnectionStateListener
import com.intellij.ssh.wrapBlockingSshCall
import com.intellij.util.ExceptionUtil
import com.intellij.util.containers.ContainerUtil
import java.net.SocketException
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class SshConnection(val userName: String, val host: String, val port: Int) {
  /**
   * The served pool, scanned in insertion order: the first connected session that fits a request
   * is used.
   */
  private val sessions = arrayListOf<SshSessionChannelFactory>()
  /**
   * Every session set up by doSshjSshConnection, guarded by disposeLock and disconnected in bulk
   * by dispose.
   */
  private val allSessions = arrayListOf<SshSession>()
  private val serveLock = ReentrantLock()

  private val disposeLock = ReentrantLock()

  /**
   * Backed by a weak concurrent map, so an entry disappears once its indicator is collected and
   * finished setups need no explicit removal.
   */
  private val progressIndicatorOfInstantiatingConnections =
    Collections.newSetFromMap<ProgressIndicator>(ContainerUtil.createConcurrentWeakMap())

  @Volatile
  private var disposed: Boolean = false

  @Throws(SshException::class)
  fun <R : SshChannel> openChannel(sessionConfig: SessionConfig, channelCreator: (SshSessionChannelFactory) -> R): R {
    return wrapBlockingSshCall {
      val appPublisher: SshConnectionService.Listener = ApplicationManager.getApplication().messageBus.syncPublisher(SshConnectionService.TOPIC)
      appPublisher.sessionOrChannelRequested(userName, host, port)

      val progressIndicator = sessionConfig.progressIndicator
      // The pair's second element is non-null only when a new session had to be created, which
      // decides the notification below.
      val (channel, createdSession) = withServeLockInterruptible(progressIndicator) {
        assertNotDisposed()
        // Iterates a copy because disconnected sessions are removed from sessions during the scan;
        // the lazy sequence stops at the first session that yields a channel, so later sessions
        // are not touched.
        sessions.toList().asSequence().mapNotNull {
          if (it.isConnected) {
            try {
              return@mapNotNull it.openChannel(channelCreator) to null
            }
            catch (e: SshException) {
              // A refused channel or a socket-caused failure yields null so the next session is
              // tried; any other SshException escapes the whole call.
              when {
                e is ChannelSshTransportException -> {
                  LOG.debug("$it refused to create a new channel")
                }
                ExceptionUtil.causedBy(e, SocketException::class.java) -> {
                  LOG.warn("Got error when tried to acquire a channel in session $it. Probably connection was lost.", e)
                }
                else -> throw e
              }
            }
          } else {
            sessions.remove(it)
            disposeLock.withLock {
              allSessions.remove(it)
            }
          }
          null
        }
        .firstOrNull()
        ?: run {
          LOG.debug("Failed to create SSH channel using existing SSH sessions, creating new SSH session")
          val newSession = createSession(sessionConfig)
          newSession.openChannel(channelCreator) to newSession
        }
      }
      if (createdSession != null) {
        // Published outside the serve lock, so listeners don't run while other requests are
        // blocked.
        ApplicationManager.getApplication().messageBus.syncPublisher(SshConnectionStateListener.AUTH_TOPIC).connectionCreated(createdSession)
      }
      channel
    }
  }

  @Throws(SshException::class)
  fun connect(sessionConfig: SessionConfig): SshSession {
    return getSshSession(sessionConfig)
  }

  @Throws(SshException::class)
  fun getSshSession(sessionConfig: SessionConfig): SshSession {
    return wrapBlockingSshCall {
      val appPublisher: SshConnectionService.Listener = ApplicationManager.getApplication().messageBus.syncPublisher(SshConnectionService.TOPIC)
      appPublisher.sessionOrChannelRequested(userName, host, port)

      val progressIndicator = sessionConfig.progressIndicator
      val (session, justCreated) = withServeLockInterruptible(progressIndicator) {
        // Unlike openChannel, a connected session is returned without testing whether it still
        // accepts channels, and the disposed flag is checked only if a new session must be
        // created.
        sessions.toList().asSequence().mapNotNull {
          if (it.isConnected) {
            it to false
          } else {
            sessions.remove(it)
            disposeLock.withLock {
              allSessions.remove(it)
            }
            null
          }
        }
        .firstOrNull() ?: run {
          LOG.debug("No opened sessions to $userName@$host:$port found")
          createSession(sessionConfig) to true
        }
      }

      if (justCreated) {
        ApplicationManager.getApplication().messageBus.syncPublisher(SshConnectionStateListener.AUTH_TOPIC)
          .connectionCreated(session)
      }
      session
    }
  }

  @Throws(SshException::class)
  @JvmOverloads
  fun checkCanAuthenticate(sessionConfig: SessionConfig, addToPool: Boolean = false): Boolean {
    return wrapBlockingSshCall {
      fun addToThePool(session: SshSessionChannelFactory) {
        // The decision is made under serveLock, but the disconnect runs on the IO executor so the
        // caller is not blocked by a slow teardown.
        val disconnect = serveLock.withLock {
          if (sessions.isEmpty()) {
            sessions.add(session)
            false
          } else {
            true
          }
        }

        if (disconnect) {
          ProcessIOExecutorService.INSTANCE.execute {
            try {
              session.disconnect()
            }
            catch(err: Throwable) {
              LOG.info("Error on disconnection while checked if can authenticate. Unlikely it's sufficient.", err)
            }
          }
        } else {
          ApplicationManager.getApplication().messageBus.syncPublisher(SshConnectionStateListener.AUTH_TOPIC)
            .connectionCreated(session)
        }
      }

      LOG.debug("Checking that can authenticate $userName@$host:$port")
      when (sessionConfig.sshBackendLibrary) {
        SshBackendLibrary.SSHJ -> {
          val session = try {
            createSshSessionForSshj(sessionConfig)
          }
          catch (ignored: AuthFailSshTransportException) {
            null
          }
          if (session != null) {
            if (addToPool) {
              // If serveLock is busy, pooling is handed to a background thread and true is
              // returned at once; if tryLock succeeds, addToThePool takes the reentrant lock a
              // second time, which is allowed.
              if (!serveLock.tryLock()) {
                ProcessIOExecutorService.INSTANCE.execute {
                  addToThePool(session)
                }
              }
              else try {
                addToThePool(session)
              }
              finally {
                serveLock.unlock()
              }
            }
            else {
              session.disconnect()
            }
            true
          }
          else {
            false
          }
        }
      }
    }
  }

  @Throws(SshException::class)
  private fun createSession(sessionConfig: SessionConfig): SshSessionChannelFactory {
    return wrapBlockingSshCall {
      LOG.debug("Establishing new SSH session to $userName@$host:$port")
      when (sessionConfig.sshBackendLibrary) {
        SshBackendLibrary.SSHJ -> {
          val session = createSshSessionForSshj(sessionConfig)
          LOG.debug("SSH session @${Integer.toHexString(session.hashCode())} established to $userName@$host:$port")
          disposeLock.withLock {
            assertNotDisposed()
            sessions.add(session)
          }
          session
        }
      }
    }
  }

  private fun createSshSessionForSshj(sessionConfig: SessionConfig): SshSessionChannelFactory {
    // Title shown for the background task that wraps the blocking connect.
    val title: String = SshBundle.message("ssh.connecting.to.background.task.title", sessionConfig.connectionConfig.user, sessionConfig.connectionConfig.host)
    return wrapBlockingSshCall(title) {
      doSshjSshConnection(sessionConfig)
    }
  }

  private fun doSshjSshConnection(sessionConfig: SessionConfig): SshSessionChannelFactory {
    val indicator = sessionConfig.progressIndicator ?: EmptyProgressIndicator()
    // Own indicator, so that dispose() can cancel a connection being set up without cancelling the caller's indicator
    val progressIndicator = object : AbstractProgressIndicatorBase() {
      // Canceled when either this indicator or the caller's is, so cancellation from dispose or
      // from the caller both stop the setup.
      override fun isCanceled(): Boolean = super.isCanceled() || indicator.isCanceled

      override fun checkCanceled() {
        indicator.checkCanceled()
        super.checkCanceled()
      }
    }
    // Registered before the blocking setup starts, so dispose can reach it while
    // setUpSessionForSshJ is still running.
    progressIndicatorOfInstantiatingConnections.add(progressIndicator)
    val sshSession = setUpSessionForSshJ(sessionConfig, progressIndicator)
    // If dispose() ran while the connection was being set up, the session is disconnected and this
    // throws, so it is never registered in allSessions.
    disposeLock.withLock {
      if (disposed) sshSession.disconnect()
      assertNotDisposed()
      allSessions.add(sshSession)
    }
    return sshSession
  }

  /**
   * Idempotent: the flag is set under disposeLock, so a second call does nothing; only allSessions
   * is cleared, the sessions list is left as is.
   */
  fun dispose() {
    disposeLock.withLock {
      if (!disposed) {
        disposed = true
        LOG.debug("Disconnecting SSH sessions to $userName@$host:$port")
        // Iterates a copy because the set is concurrent and other threads may add indicators
        // meanwhile. The copy is made with toTypedArray: toList trusts the size, which still counts
        // indicators already collected.
        progressIndicatorOfInstantiatingConnections.toTypedArray().forEach {
          it.cancel()
        }
        allSessions.forEach {
          it.disconnect()
        }

        allSessions.clear()
      }
    }
  }

  /**
   * Returns the live pool list itself, typed as a read-only List.
   */
  fun getSessions(): List<SshSession> = sessions

  private fun assertNotDisposed() {
    check(!disposed) {
      "SSH connection to $userName@$host:$port disposed"
    }
  }

  /**
   * Waits for serveLock in 500 ms slices, checking between slices whether the connection was
   * disposed or the caller canceled, so a waiter never blocks indefinitely behind a long session
   * setup.
   */
  private inline fun <T> withServeLockInterruptible(progressIndicator: ProgressIndicator?,
                                                    handler: () -> T): T {
    // For example, a caller waiting 1.2 s behind another request passes the disposal and
    // cancellation checks twice before acquiring the lock.
    while (!serveLock.tryLock(500, TimeUnit.MILLISECONDS)) {
      assertNotDisposed()
      progressIndicator?.checkCanceled()
    }

    try {
      return handler()
    }
    finally {
      serveLock.unlock()
    }
  }

  companion object {
    private val LOG = Logger.getInstance(SshConnection::class.java)
  }
}
