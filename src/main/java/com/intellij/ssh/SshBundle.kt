/*
 * Fetches a message by key from messages.SshBundle and fills its placeholders with MessageFormat.
 */
package com.intellij.ssh

import java.text.MessageFormat
import java.util.ResourceBundle

object SshBundle {
  private val bundle = ResourceBundle.getBundle("messages.SshBundle")

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
