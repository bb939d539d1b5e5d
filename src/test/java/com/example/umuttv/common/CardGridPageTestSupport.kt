package com.example.umuttv.common

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals

/** The shown TextView whose text starts with [text] (a card's title, a button's label). */
fun textView(root: View, text: String): TextView = requireNotNull(find(root) { it is TextView && it.text.startsWith(text) }) {
    "no view shows $text"
} as TextView

/** The CardPresenter card titled [title] (its title sits in the info strip). */
fun card(root: View, title: String): View = textView(root, title).parent.parent as View

/** [actual] opens the same screen with the same extras as [expected]. */
@Suppress("DEPRECATION")
fun assertSameIntent(expected: Intent, actual: Intent) {
    assertEquals(expected.component, actual.component)
    val keys = expected.extras!!.keySet()
    assertEquals(keys, actual.extras!!.keySet())
    keys.forEach { assertEquals(it, expected.extras!!.get(it), actual.extras!!.get(it)) }
}

private fun find(view: View, match: (View) -> Boolean): View? = when {
    view.visibility != View.VISIBLE -> null
    match(view) -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
    else -> null
}
