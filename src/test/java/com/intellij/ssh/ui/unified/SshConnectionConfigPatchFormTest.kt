/*
 * Checks that the three enum renderers label values from the message bundle and blank the label
 * for null. The strict host key checking renderer also sets a tooltip. The test checks that this
 * renderer reuses one label, so rendering null must clear both the text and the tooltip left by
 * the previous value.
 */
package com.intellij.ssh.ui.unified

import com.intellij.remote.SshConnectionConfigPatch.ProxyParams
import com.intellij.remote.StrictHostKeyChecking
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import javax.swing.JList

class SshConnectionConfigPatchFormTest {
  /**
   * Renders at index 0, unselected and without focus, and casts to the JBLabel the renderer
   * returns.
   */
  private fun <T> render(renderer: SimpleListCellRenderer<T>, value: T?) =
    renderer.getListCellRendererComponent(JList(), value, 0, false, false) as JBLabel

  @Test
  fun `renderers show the bundle's labels, and blanks for null`() {
    assertEquals("SOCKS", render(proxyTypeComboBoxRenderer, ProxyParams.Type.SOCKS).text)
    assertEquals("", render(proxyTypeComboBoxRenderer, null).text)
    assertEquals("User and password", render(proxyAuthTypeComboBoxRenderer, ProxyParams.ProxyAuthData.ProxyAuthType.USER_AND_PASSWORD).text)
    assertEquals("", render(proxyAuthTypeComboBoxRenderer, null).text)

    val label = render(strictHostKeyCheckingListRenderer, StrictHostKeyChecking.ACCEPT_NEW)
    assertEquals("Accept new", label.text)
    assertEquals("Add the keys of new hosts to the known hosts without asking; refuse changed keys", label.toolTipText)
    assertSame(label, render(strictHostKeyCheckingListRenderer, null))
    assertEquals("", label.text)
    assertEquals("", label.toolTipText)
  }
}
