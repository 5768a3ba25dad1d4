/*
 * Carries the user, host, port and password for one password login.
 */
package com.intellij.ssh

class ConnectionConfig(val user: String, val host: String, val port: Int, val password: String)
