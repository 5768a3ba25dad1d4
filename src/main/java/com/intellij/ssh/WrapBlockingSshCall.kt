package com.intellij.ssh

/** Runs a blocking SSH call, titled [title] where it is given, and returns its result. */
inline fun <T> wrapBlockingSshCall(title: String? = null, call: () -> T): T = call()
