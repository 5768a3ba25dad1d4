// Stand-in for the host platform: a Swing label.
package com.intellij.ui.components

import javax.swing.JLabel

open class JBLabel : JLabel()
