// Stand-in for the host platform: exception helpers.
package com.intellij.util

object ExceptionUtil {
  fun causedBy(e: Throwable?, cl: Class<*>): Boolean = generateSequence(e) { it.cause }.any { cl.isInstance(it) }
}
