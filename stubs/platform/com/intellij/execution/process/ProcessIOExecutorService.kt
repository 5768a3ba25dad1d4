// Stand-in for the host platform: the executor of background work, on daemon threads.
package com.intellij.execution.process

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ProcessIOExecutorService {
  @JvmField
  val INSTANCE: ExecutorService = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
}
