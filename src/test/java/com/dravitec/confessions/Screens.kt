/*
 * Test helpers drive screens in Robolectric and read the in-memory database; every wait runs the
 * main looper, where sign-in and database answers are posted. A test usually calls clearData, then
 * signInToMain or open to move from screen to screen, and read to check what was stored.
 */
package com.dravitec.confessions

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Helpers the tests share: the app's screens started as the launcher starts them, and its data. */

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The manifest's launcher entry for this screen. */
fun launcherIntent(screen: Class<out Activity>): Intent {
    val app = RuntimeEnvironment.getApplication()
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    // single fails the test unless exactly one launcher entry names this screen.
    val entry = app.packageManager.queryIntentActivities(launcher, 0).single { it.activityInfo.name == screen.name }
    return Intent(launcher).setClassName(app, entry.activityInfo.name)
}

/** Opens the screen that an activity started, as Android would. */
fun <T : Activity> open(started: Activity, screen: Class<T>): T {
    // Takes the intent off the shadow's queue, so each started screen is opened once; the assert
    // fails if another screen was started.
    val intent = shadowOf(started).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
}

/** A new user signs in on the launcher's screen and gets the main screen. */
fun signInToMain(): MainActivity {
    // Runs queued work, such as an earlier sign-in, first so it cannot land after signOut; the
    // click then makes a fresh user.
    idle()
    FirebaseAuth.getInstance().signOut()
    val login = Robolectric.buildActivity(LoginActivity::class.java, launcherIntent(LoginActivity::class.java)).setup().get()
    login.findViewById<View>(R.id.signInBtnLogin).performClick()
    idle()
    return open(login, MainActivity::class.java)
}

/**
 * Empties the tree that every test shares. Earlier tests' screens still listen to it, as a finished
 * screen's listeners do in the app, and read the current user's uid: a user stays signed in.
 */
fun clearData() {
    if (FirebaseAuth.getInstance().currentUser == null) FirebaseAuth.getInstance().signInAnonymously()
    idle()
    // Only these nodes are emptied; data a test writes to any other top-level node would carry
    // into the next test.
    for (node in listOf("colleges", "confessions", "requests", "collegeRequests", "likes", "dislikes")) {
        FirebaseDatabase.getInstance().getReference(node).removeValue()
    }
    idle()
}

fun read(path: String): DataSnapshot {
    var snapshot: DataSnapshot? = null
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(data: DataSnapshot) {
            snapshot = data
        }

        override fun onCancelled(error: DatabaseError) {}
    })
    // The single-value answer is posted to the main looper, so snapshot is set only after idle.
    idle()
    return snapshot!!
}

fun dialogMessage() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

/** Volley answers from its own threads: waits for the toast its error listener shows. */
fun awaitToast(text: String) {
    // 200 rounds with a 50 ms sleep give Volley about ten seconds before the final assert reports
    // the toast actually shown.
    repeat(200) {
        idle()
        if (ShadowToast.getTextOfLatestToast() == text) return
        Thread.sleep(50)
    }
    assertEquals(text, ShadowToast.getTextOfLatestToast())
}
