/*
 * Enumerates the four host key checking policies a connection can choose among.
 */
package com.intellij.remote

enum class StrictHostKeyChecking { YES, ACCEPT_NEW, NO, ASK }
