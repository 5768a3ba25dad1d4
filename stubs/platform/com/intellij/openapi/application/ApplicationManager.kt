// Stand-in for the host platform: the application, reduced to its message bus.
package com.intellij.openapi.application

import com.intellij.util.messages.MessageBus

object ApplicationManager {
  private val application = Application()

  fun getApplication(): Application = application
}

class Application {
  val messageBus = MessageBus()
}
