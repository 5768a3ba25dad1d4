// Stand-in for the host platform: a list cell renderer that lets a customizer fill in its label.
package com.intellij.ui

import com.intellij.ui.components.JBLabel
import java.awt.Component
import javax.swing.JList
import javax.swing.ListCellRenderer

class SimpleListCellRenderer<T> private constructor(private val customizer: (JBLabel, T?, Int) -> Unit) : ListCellRenderer<T> {
  private val label = JBLabel()

  override fun getListCellRendererComponent(list: JList<out T>?, value: T?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    customizer(label, value, index)
    return label
  }

  companion object {
    fun <T> create(customizer: (label: JBLabel, value: T?, index: Int) -> Unit): SimpleListCellRenderer<T> = SimpleListCellRenderer(customizer)
  }
}
