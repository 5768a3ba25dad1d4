// Stand-in for the host platform: a message bus topic, named by its listener interface.
package com.intellij.util.messages

class Topic<L : Any>(val listenerClass: Class<L>)
