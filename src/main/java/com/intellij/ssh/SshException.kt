/*
 * Base of this package's SSH errors; the cause is optional.
 */
package com.intellij.ssh

open class SshException(message: String?, cause: Throwable? = null) : Exception(message, cause)
