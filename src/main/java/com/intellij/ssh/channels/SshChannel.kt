package com.intellij.ssh.channels

import java.io.Closeable

/** A channel of an SSH session; the caller closes it. */
interface SshChannel : Closeable
