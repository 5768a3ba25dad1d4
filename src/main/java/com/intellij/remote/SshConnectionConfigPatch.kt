/*
 * Holds only the enums for a proxy's type and its authorization type, nested by scope.
 */
package com.intellij.remote

class SshConnectionConfigPatch {
  class ProxyParams {
    enum class Type { IDE_WIDE_PROXY, NO_PROXY, HTTP, SOCKS }

    class ProxyAuthData {
      enum class ProxyAuthType { NO_AUTHORIZATION, USER_AND_PASSWORD }
    }
  }
}
