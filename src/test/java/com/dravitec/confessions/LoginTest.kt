/*
 * Runs the launcher twice from a signed-out start: the first run waits for the button and the
 * sign-in, the second finds the user already there and finishes at once.
 */
package com.dravitec.confessions

import android.view.View

import com.google.firebase.auth.FirebaseAuth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 1: signing in on the launcher's screen. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() {
        clearData()
        // clearData may leave a user signed in, so signing out makes the first launch show its
        // button.
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun signInOpensMainScreenAndSignedInUserGoesStraightOn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcherIntent(LoginActivity::class.java)).setup().get()
        assertNull(shadowOf(login).nextStartedActivity)
        login.findViewById<View>(R.id.signInBtnLogin).performClick()
        idle()
        val user = FirebaseAuth.getInstance().currentUser!!.uid
        assertTrue(login.isFinishing)
        open(login, MainActivity::class.java)

        val again = Robolectric.buildActivity(LoginActivity::class.java, launcherIntent(LoginActivity::class.java)).setup().get()
        assertTrue(again.isFinishing)
        open(again, MainActivity::class.java)
        // The same uid shows the second launch kept the session instead of signing in again.
        assertEquals(user, FirebaseAuth.getInstance().currentUser!!.uid)
    }
}
