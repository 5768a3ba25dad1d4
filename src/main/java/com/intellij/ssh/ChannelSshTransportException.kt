package com.intellij.ssh

/** The session refused to open a new channel. */
class ChannelSshTransportException(cause: Throwable) : SshException(cause.message, cause)
