// Stand-in for the host platform: a logger over java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val logger: java.util.logging.Logger) {
  fun debug(message: String) = logger.fine(message)

  fun info(message: String, t: Throwable?) = logger.log(Level.INFO, message, t)

  fun warn(message: String, t: Throwable?) = logger.log(Level.WARNING, message, t)

  companion object {
    // Uses the bare class name as the logger's name; the platform prefixes it with #.
    @JvmStatic
    fun getInstance(cl: Class<*>): Logger = Logger(java.util.logging.Logger.getLogger(cl.name))
  }
}
