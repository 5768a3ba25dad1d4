/*
 * Names the SSH backend libraries; SSHJ is the only choice.
 */
package com.intellij.ssh

enum class SshBackendLibrary { SSHJ }
