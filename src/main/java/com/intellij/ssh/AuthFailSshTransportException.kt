package com.intellij.ssh

/** The server refused the login. */
class AuthFailSshTransportException(cause: Throwable) : SshException(cause.message, cause)
