/*
 * Each launcher entry goes through open, which builds the activity, idles the looper and prints
 * the tree by walking show recursively; the screen a sign-in starts goes through open the same
 * way.
 */
package com.dravitec.confessions

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start, not a test: opens each launcher entry of the manifest in Robolectric, as Android's
 * launcher does, and prints what each screen shows; a screen with a sign-in button is signed in and
 * the screen it opens is shown too. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        for (entry in app.packageManager.queryIntentActivities(launcher, 0)) {
            val activity = open(Intent(launcher).setClassName(app, entry.activityInfo.name))
            // findViewById gives null on screens without this button, so only such a screen is
            // clicked through.
            activity.findViewById<View>(R.id.signInBtnLogin)?.let {
                it.performClick()
                idle()
                open(shadowOf(activity).nextStartedActivity)
            }
        }
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        println("${type.simpleName} shows:")
        show(activity.findViewById(android.R.id.content), "  ")
        return activity
    }

    private fun show(view: View, indent: String) {
        // Views without an id (View.NO_ID is -1) print no name, since the entry name is looked up
        // only for positive ids.
        val name = if (view.id > 0) " " + view.resources.getResourceEntryName(view.id) else ""
        // A TextView, Button or EditText prints its text, or its hint when the text is empty, or
        // empty quotes when both are empty; other views print no text.
        val text = (view as? TextView)?.let { " \"${it.text.ifEmpty { it.hint ?: "" }}\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$name$text")
        // Each level adds two spaces, so a child of the content view prints at four.
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
