/*
 * Defines shared list cell renderers that turn SSH connection enum values into localized labels
 * for combo boxes: proxy type, proxy authentication type and strict host key checking mode. Each
 * one maps the value to an SshBundle message and writes it onto the label. Null always renders as
 * an empty string, and only the host key checking renderer also sets a tooltip.
 */
package com.intellij.ssh.ui.unified

import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.remote.StrictHostKeyChecking
import com.intellij.ssh.SshBundle
import com.intellij.ui.SimpleListCellRenderer

internal val proxyTypeComboBoxRenderer: SimpleListCellRenderer<SshConnectionConfigPatch.ProxyParams.Type> = SimpleListCellRenderer.create { label, value, _ ->
  label.text = when (value) {
    // IDE_WIDE_PROXY shares the null branch, so it shows an empty label instead of a bundle
    // message.
    SshConnectionConfigPatch.ProxyParams.Type.IDE_WIDE_PROXY, null -> ""
    SshConnectionConfigPatch.ProxyParams.Type.NO_PROXY -> SshBundle.message("ssh.editor.connection.parameters.proxy.type.no.proxy")
    SshConnectionConfigPatch.ProxyParams.Type.HTTP -> SshBundle.message("ssh.editor.connection.parameters.proxy.type.http")
    SshConnectionConfigPatch.ProxyParams.Type.SOCKS -> SshBundle.message("ssh.editor.connection.parameters.proxy.type.socks")
  }
}

internal val proxyAuthTypeComboBoxRenderer: SimpleListCellRenderer<SshConnectionConfigPatch.ProxyParams.ProxyAuthData.ProxyAuthType> = SimpleListCellRenderer.create { label, value, _ ->
  label.text =
    when (value) {
      SshConnectionConfigPatch.ProxyParams.ProxyAuthData.ProxyAuthType.NO_AUTHORIZATION -> SshBundle.message(
        "ssh.editor.connection.parameters.proxy.auth.type.no.authentication")
      SshConnectionConfigPatch.ProxyParams.ProxyAuthData.ProxyAuthType.USER_AND_PASSWORD -> SshBundle.message(
        "ssh.editor.connection.parameters.proxy.auth.type.user.and.password")
      null -> ""
    }
}

internal val strictHostKeyCheckingListRenderer: SimpleListCellRenderer<StrictHostKeyChecking> = SimpleListCellRenderer.create { label, value, _ ->
  val (message, tooltip) = when (value) {
    StrictHostKeyChecking.YES -> SshBundle.message("ssh.editor.connection.parameters.strict.host.key.checking.yes") to
      SshBundle.message("ssh.editor.connection.parameters.strict.host.key.checking.yes.tooltip")
    StrictHostKeyChecking.ACCEPT_NEW -> SshBundle.message("ssh.editor.connection.parameters.strict.host.key.checking.accept-new") to
      SshBundle.message("ssh.editor.connection.parameters.strict.host.key.checking.accept-new.tooltip")
    StrictHostKeyChecking.NO ->
      SshBundle.message("ssh.editor.connection.parameters.strict.host.key.checking.no") to
        SshBundle.message("ssh.editor.connection.parameters.strict.host.key.checking.no.tooltip")
    StrictHostKeyChecking.ASK -> SshBundle.message("ssh.editor.connection.parameters.strict.host.key.checking.ask") to
      SshBundle.message("ssh.editor.connection.parameters.strict.host.key.checking.ask.tooltip")
    null -> "" to ""
  }
  label.text = message
  // The tooltip is assigned on every call, even when empty, so a reused label does not keep the
  // tooltip of an entry rendered earlier.
  label.toolTipText = tooltip
}
