/*
 * Runs a command over SSH against a local test server from the command line. It prints listener
 * events, whether the login works, whether two connects share a session, the command's output and
 * the error after dispose. It then prints what each of three renderers shows for every enum value
 * and for null. Both subscriptions are made before the first connection, so events from
 * checkCanAuthenticate and connect are printed too.
 */
package com.intellij.ssh

import com.intellij.openapi.application.ApplicationManager
import com.intellij.ssh.channels.SshExecChannel
import com.intellij.ssh.impl.SshConnection
import com.intellij.ssh.ui.SshConnectionStateListener
import com.intellij.ssh.ui.unified.proxyAuthTypeComboBoxRenderer
import com.intellij.ssh.ui.unified.proxyTypeComboBoxRenderer
import com.intellij.ssh.ui.unified.strictHostKeyCheckingListRenderer
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel
import com.intellij.remote.SshConnectionConfigPatch.ProxyParams
import com.intellij.remote.StrictHostKeyChecking
import stubs.TestSshServer
import javax.swing.JList

/** Usage: Example USER PASSWORD COMMAND. The stand-in server has one account: demo / secret. */
fun main(args: Array<String>) {
  // Takes the first three arguments; with fewer, the destructuring throws
  // ArrayIndexOutOfBoundsException, and extra ones are ignored.
  val (user, password, command) = args
  // use stops the server when the block ends, even on an exception; the rendering below needs no
  // server.
  TestSshServer("demo", "secret").use { server ->
    val bus = ApplicationManager.getApplication().messageBus
    bus.subscribe(SshConnectionService.TOPIC, object : SshConnectionService.Listener {
      override fun sessionOrChannelRequested(user: String, host: String, port: Int) = println("requested: $user@$host:$port")
    })
    bus.subscribe(SshConnectionStateListener.AUTH_TOPIC, object : SshConnectionStateListener {
      override fun connectionCreated(session: SshSession) = println("connection created")
    })

    val connection = SshConnection(user, "127.0.0.1", server.port)
    val config = SessionConfig(ConnectionConfig(user, "127.0.0.1", server.port, password))
    // With addToPool the checked session is kept, and the tests expect connect to hand back that
    // same session afterwards.
    val canAuthenticate = connection.checkCanAuthenticate(config, addToPool = true)
    println("can authenticate: $canAuthenticate")
    if (canAuthenticate) {
      // === compares identity; the tests expect both connects to return the pooled session, so
      // this prints true and one session.
      val same = connection.connect(config) === connection.connect(config)
      println("same session: $same, sessions: ${connection.getSessions().size}")
      // use closes the exec channel, and so its SSHJ session, after the output has been read to
      // its end.
      connection.openChannel(config) { SshExecChannel(it, command) }.use {
        print("output: " + it.output.bufferedReader().readText())
      }
      connection.dispose()
      try {
        // The tests expect openChannel to throw IllegalStateException after dispose; only that
        // type is caught, so any other error ends the program.
        connection.openChannel(config) { SshExecChannel(it, command) }
      }
      catch (e: IllegalStateException) {
        println("after dispose: ${e.message}")
      }
    }
  }

  render("proxy type", proxyTypeComboBoxRenderer, ProxyParams.Type.entries)
  render("proxy auth type", proxyAuthTypeComboBoxRenderer, ProxyParams.ProxyAuthData.ProxyAuthType.entries)
  render("strict host key checking", strictHostKeyCheckingListRenderer, StrictHostKeyChecking.entries)
}

/**
 * Appends null so the blank case is printed too, at the last index; the cast holds because the
 * renderer returns a JBLabel.
 */
private fun <T> render(name: String, renderer: SimpleListCellRenderer<T>, values: List<T>) {
  (values + null).forEachIndexed { index, value ->
    val label = renderer.getListCellRendererComponent(JList(), value, index, false, false) as JBLabel
    println("$name $value: '${label.text}'" + (label.toolTipText?.let { " (tooltip: '$it')" } ?: ""))
  }
}
