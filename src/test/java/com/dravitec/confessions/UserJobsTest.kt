/*
 * Seeds two colleges and three Beta College confessions straight into the in-memory database,
 * remembers Beta in the app's preferences, and then drives MainActivity and the add-college screen
 * from a fresh anonymous sign-in in each test. Rows are read by position from the confession
 * list's laid-out children; row 0 is the newest. Checks go both to what the screen shows and,
 * through read, to what was written.
 */
package com.dravitec.confessions

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 2 to 6 of a signed-in user, on two colleges; the remembered one has three confessions. */
@RunWith(RobolectricTestRunner::class)
class UserJobsTest {
    private val db = FirebaseDatabase.getInstance()
    /**
     * The same preferences file and key the app reads its remembered college from, as the
     * assertions on collegeName show.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Confessions", Context.MODE_PRIVATE)
    /**
     * Filled in publish order, so index 2 is the third, newest confession.
     */
    private val confessionIds = ArrayList<String>()

    @Before
    fun setUp() {
        clearData()
        db.getReference("colleges").child("c1").setValue(College("Alpha College", "c1"))
        db.getReference("colleges").child("c2").setValue(College("Beta College", "c2"))
        for (text in listOf("first", "second", "third")) confessionIds.add(publishInBeta(text))
        // commit stores Beta synchronously, before any test builds MainActivity.
        prefs.edit().putString("collegeName", "Beta College").commit()
        idle()
    }

    /** Stores a confession under Beta College as the admin screen publishes it; gives its id. */
    private fun publishInBeta(text: String): String {
        val ref = db.getReference("confessions").child("c2")
        // push gives a key that sorts after earlier pushes; it doubles as the confession's id.
        val id = ref.push().key!!
        ref.child(id).setValue(Confession(id, text, "Text"))
        return id
    }

    private fun rows(main: MainActivity): List<View> {
        val list = main.findViewById<RecyclerView>(R.id.confessionsRVMain)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun shown(main: MainActivity) = rows(main).map { it.findViewById<TextView>(R.id.confessTxtConfessView).text.toString() }

    private fun visibility(main: MainActivity, vararg ids: Int) = ids.map { main.findViewById<View>(it).visibility }

    /**
     * createdFromResId names the drawable resource the button's image was made from, so icons
     * compare with R.drawable ids.
     */
    private fun icon(row: View, button: Int) = shadowOf(row.findViewById<ImageButton>(button).drawable).createdFromResId

    private fun counts(row: View) =
            listOf(R.id.likeCountTxt, R.id.dislikeCountTxt).map { row.findViewById<TextView>(it).text.toString() }

    @Test
    fun readsRememberedCollegeNewestFirstAndAnotherOnChoice() {
        val main = signInToMain()
        val spinner = main.findViewById<Spinner>(R.id.collegesSpinner)
        // Colleges are listed in key order, c1 then c2, and the remembered name picks Beta.
        assertEquals(listOf("Alpha College", "Beta College"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals("Beta College", spinner.selectedItem)
        // Newest first: the reverse of the order setUp published them in.
        assertEquals(listOf("third", "second", "first"), shown(main))
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE),
                visibility(main, R.id.confessionsRVMain, R.id.noConfessionImage, R.id.noConfessionTxt))

        // Choosing Alpha, which has no confessions, stores its name and swaps the list for the
        // empty image and text.
        spinner.setSelection(0)
        idle()
        assertEquals("Alpha College", prefs.getString("collegeName", null))
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.VISIBLE),
                visibility(main, R.id.confessionsRVMain, R.id.noConfessionImage, R.id.noConfessionTxt))

        // A confession published to Beta after switching away must not reach the list, which stays
        // empty with zero items.
        publishInBeta("fourth")
        idle()
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.VISIBLE),
                visibility(main, R.id.confessionsRVMain, R.id.noConfessionImage, R.id.noConfessionTxt))
        assertEquals(0, main.findViewById<RecyclerView>(R.id.confessionsRVMain).adapter!!.itemCount)
    }

    @Test
    fun sendsConfessionsAsRequestsForTheCollege() {
        val main = signInToMain()
        val field = main.findViewById<EditText>(R.id.confessEditTxtMain)
        for (text in listOf("I sleep in the library", "I skip lectures")) {
            field.setText(text)
            main.findViewById<View>(R.id.confessBtnMain).performClick()
            idle()
            // Each send clears the field and shows the confirmation dialog.
            assertEquals("", field.text.toString())
            assertTrue(dialogMessage().startsWith("Your Confession will be published soon!!"))
        }
        awaitToast("Request error")

        // Requests are read back through ConfessionAdmin's no-argument constructor, in the order
        // they were sent.
        val requests = read("requests").children.map { it.getValue(ConfessionAdmin::class.java)!! }
        assertEquals(listOf("I sleep in the library", "I skip lectures"), requests.map { it.confessionTxt })
        for (request in requests) {
            assertEquals(listOf("c2", "Beta College", "Text"), listOf(request.collegeid, request.collegeName, request.coffessionType))
            // Each request is stored under a key equal to its own requestid.
            assertTrue(read("requests/${request.requestid}").exists())
        }
    }

    @Test
    fun likeAndDislikeTakeBackEachOther() {
        // A like is a child of likes/<confessionId> named by a user's uid; another user's like
        // makes the newest row start at 1.
        db.getReference("likes").child(confessionIds[2]).child("another user").setValue("random")
        val main = signInToMain()
        val me = FirebaseAuth.getInstance().currentUser!!.uid
        // Row 0 shows third, whose id is confessionIds[2].
        val newest = rows(main)[0]
        assertEquals(listOf("1", "0"), counts(newest))
        assertEquals(R.drawable.heart_unfilled, icon(newest, R.id.likeBtn))

        // Liking adds my uid: likes go from 1 to 2 and the heart fills.
        newest.findViewById<View>(R.id.likeBtn).performClick()
        idle()
        assertEquals(listOf("2", "0"), counts(newest))
        assertEquals(R.drawable.heart_filled, icon(newest, R.id.likeBtn))
        assertTrue(read("likes/${confessionIds[2]}").hasChild(me))

        // Disliking a liked confession moves my uid from likes to dislikes: counts go from 2 and 0
        // to 1 and 1.
        newest.findViewById<View>(R.id.dislikeBtn).performClick()
        idle()
        assertEquals(listOf("1", "1"), counts(newest))
        assertEquals(listOf(R.drawable.heart_unfilled, R.drawable.broken_heart_filled),
                listOf(icon(newest, R.id.likeBtn), icon(newest, R.id.dislikeBtn)))
        assertFalse(read("likes/${confessionIds[2]}").hasChild(me))
        assertTrue(read("dislikes/${confessionIds[2]}").hasChild(me))

        // A second dislike takes it back; with no other disliker the confession's dislikes node is
        // gone, and the row shows 1 and 0.
        newest.findViewById<View>(R.id.dislikeBtn).performClick()
        idle()
        assertEquals(listOf("1", "0"), counts(newest))
        assertEquals(R.drawable.broken_heart_unfilled, icon(newest, R.id.dislikeBtn))
        assertFalse(read("dislikes/${confessionIds[2]}").exists())
        // Votes on one confession leave the next row, second, at 0 and 0.
        assertEquals(listOf("0", "0"), counts(rows(main)[1]))
    }

    @Test
    fun asksForNewColleges() {
        val main = signInToMain()
        main.findViewById<View>(R.id.addCollegeTxtMain).performClick()
        val add = open(main, AddCollegeActivity::class.java)
        for (name in listOf("Gamma College", "Delta College")) {
            add.findViewById<EditText>(R.id.collegeNameEditTxtAddCollege).setText(name)
            add.findViewById<View>(R.id.addCollegeBtn).performClick()
            idle()
            // Each name sent shows the success dialog.
            assertTrue(dialogMessage().startsWith("College Add Request Sent Successfully!!"))
        }
        awaitToast("Request error")

        val requests = read("collegeRequests").children.map { it.getValue(College::class.java)!! }
        assertEquals(listOf("Gamma College", "Delta College"), requests.map { it.collegeName })
        // Each college request is stored under a key equal to its own collegeid.
        for (request in requests) assertTrue(read("collegeRequests/${request.collegeid}").exists())
    }

    @Test
    fun logOutOnlyWhenConfirmed() {
        val main = signInToMain()
        val me = FirebaseAuth.getInstance().currentUser!!.uid
        // Cancel is pressed first, so the user must still be signed in and the screen open before
        // confirming signs out, finishes the screen and starts LoginActivity.
        for (answer in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            main.findViewById<View>(R.id.logoutTxtMain).performClick()
            assertEquals(main.getString(R.string.confirm_sign_out), dialogMessage())
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
            idle()
            if (answer == DialogInterface.BUTTON_NEGATIVE) {
                assertEquals(me, FirebaseAuth.getInstance().currentUser!!.uid)
                assertFalse(main.isFinishing)
            }
        }
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(main.isFinishing)
        open(main, LoginActivity::class.java)
    }

    @Test
    fun emptyConfessionAndEmptyCollegeNameAreRefused() {
        val main = signInToMain()
        // With the field empty the dialog asks for text and no requests node is written.
        main.findViewById<View>(R.id.confessBtnMain).performClick()
        idle()
        assertEquals("Write your confession to publish", dialogMessage())
        assertFalse(read("requests").exists())

        main.findViewById<View>(R.id.addCollegeTxtMain).performClick()
        val add = open(main, AddCollegeActivity::class.java)
        // An empty college name is refused the same way, and no collegeRequests node is written.
        add.findViewById<View>(R.id.addCollegeBtn).performClick()
        idle()
        assertEquals("Enter College Name", dialogMessage())
        assertFalse(read("collegeRequests").exists())
    }
}
