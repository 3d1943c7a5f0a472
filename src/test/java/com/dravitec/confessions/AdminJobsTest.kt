/*
 * Builds its data through the user's screens rather than writing requests directly: a user with
 * Beta College remembered sends two confessions and two college requests, then each test opens the
 * admin screen from its launcher entry. The helpers read rows by position from a RecyclerView's
 * laid-out children, and press idles after each click so database writes and listener updates land
 * before the next check.
 */
package com.dravitec.confessions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.FirebaseDatabase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Jobs 7 to 12 on the admin screen, fed from the user's screens: two confessions sent for Beta
 * College and two colleges asked for. The screen is tall enough for both lists to show every row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class AdminJobsTest {
    private lateinit var user: MainActivity

    @Before
    fun setUp() {
        clearData()
        FirebaseDatabase.getInstance().getReference("colleges").child("c2").setValue(College("Beta College", "c2"))
        // commit writes the remembered college before MainActivity is built, so the confessions
        // below are asked for under c2.
        RuntimeEnvironment.getApplication().getSharedPreferences("Confessions", Context.MODE_PRIVATE)
                .edit().putString("collegeName", "Beta College").commit()
        user = signInToMain()
        listOf("I sleep in the library", "I skip lectures").forEach(::confess)
        user.findViewById<View>(R.id.addCollegeTxtMain).performClick()
        val add = open(user, AddCollegeActivity::class.java)
        for (name in listOf("Gamma College", "Delta College")) {
            add.findViewById<EditText>(R.id.collegeNameEditTxtAddCollege).setText(name)
            add.findViewById<View>(R.id.addCollegeBtn).performClick()
        }
        // Each send also starts a Volley request; waiting for its error toast lets one of them
        // answer before the tests run.
        awaitToast("Request error")
    }

    private fun confess(text: String) {
        user.findViewById<EditText>(R.id.confessEditTxtMain).setText(text)
        user.findViewById<View>(R.id.confessBtnMain).performClick()
        idle()
    }

    /**
     * Idling after setup lets the database listeners fill both lists.
     */
    private fun admin() = Robolectric.buildActivity(AdminMainActivity::class.java, launcherIntent(AdminMainActivity::class.java))
            .setup().get().also { idle() }

    private fun rows(screen: AdminMainActivity, list: Int): List<View> {
        val view = screen.findViewById<RecyclerView>(list)
        // childCount counts only laid-out rows, which is why the class asks for a 1000dp-tall
        // screen.
        return (0 until view.childCount).map { view.getChildAt(it) }
    }

    /**
     * College rows use the same text view as confession rows, so one helper reads both lists.
     */
    private fun shown(screen: AdminMainActivity, list: Int) =
            rows(screen, list).map { it.findViewById<TextView>(R.id.confessTxtAdminView).text.toString() }

    private fun press(screen: AdminMainActivity, list: Int, row: Int, button: Int) {
        rows(screen, list)[row].findViewById<View>(button).performClick()
        idle()
    }

    @Test
    fun listsPendingRequestsAsTheyCome() {
        val screen = admin()
        assertEquals(listOf("I sleep in the library", "I skip lectures"), shown(screen, R.id.adminConfessionsRecyclerView))
        assertEquals(listOf("Gamma College", "Delta College"), shown(screen, R.id.recyclerView))

        // The open admin screen picks up a confession sent afterwards and appends it after the two
        // older ones.
        confess("I never pay for coffee")
        assertEquals(listOf("I sleep in the library", "I skip lectures", "I never pay for coffee"),
                shown(screen, R.id.adminConfessionsRecyclerView))
    }

    /** Publishes one row of a list and rejects the other: the list and its requests end empty. */
    private fun publishOneRejectOther(list: Int, published: Int, requests: String) {
        val screen = admin()
        press(screen, list, published, R.id.publishBtnConfessView)
        awaitToast("Request error")
        // Publishing takes its row out of the list, so the other request is then at row 0: for
        // confessions, publishing row 1 leaves the library confession to reject; for colleges,
        // publishing Gamma at row 0 moves Delta up.
        press(screen, list, 0, R.id.rejectBtnConfessAdminView)
        assertEquals(listOf<String>(), shown(screen, list))
        // Publishing and rejecting both delete the request node.
        assertFalse(read(requests).exists())
    }

    @Test
    fun publishesAndRejectsConfessions() {
        publishOneRejectOther(R.id.adminConfessionsRecyclerView, 1, "requests")

        val published = read("confessions/c2").children.map { it.getValue(Confession::class.java)!! }
        assertEquals(listOf("I skip lectures"), published.map { it.confessionTxt })
        assertEquals("Text", published[0].confessiontype)
        // The published confession is stored under a key equal to its own confessionId.
        assertEquals("I skip lectures", read("confessions/c2/${published[0].confessionId}/confessionTxt").getValue(String::class.java))
        // A new user still has Beta College remembered, so the main list shows the published
        // confession first.
        val reader = signInToMain()
        assertEquals("I skip lectures", reader.findViewById<RecyclerView>(R.id.confessionsRVMain).getChildAt(0)
                .findViewById<TextView>(R.id.confessTxtConfessView).text.toString())
    }

    @Test
    fun publishesAndRejectsColleges() {
        publishOneRejectOther(R.id.recyclerView, 0, "collegeRequests")

        val colleges = read("colleges").children.map { it.getValue(College::class.java)!! }
        // Sorted so the check does not depend on the keys the colleges are stored under.
        assertEquals(listOf("Beta College", "Gamma College"), colleges.map { it.collegeName }.sorted())
        val spinner = signInToMain().findViewById<Spinner>(R.id.collegesSpinner)
        assertEquals(listOf("Beta College", "Gamma College"), (0 until spinner.count).map { spinner.getItemAtPosition(it) }.sortedBy { it.toString() })
    }

    @Test
    fun messagesAllUsersOnlyWithTitleAndMessage() {
        val screen = admin()
        val title = screen.findViewById<EditText>(R.id.adminNotificationTitleEditTxt)
        val message = screen.findViewById<EditText>(R.id.adminNotificationMessageEditTxt)
        // Each half-empty pair is refused; the reset makes the toast read here come from this
        // click, not from the setup's Volley error.
        for ((titleText, messageText) in listOf("Exams" to "", "" to "Good luck")) {
            ShadowToast.reset()
            title.setText(titleText)
            message.setText(messageText)
            screen.findViewById<View>(R.id.sendNotificationBtnAdmin).performClick()
            assertEquals("enter title and message", ShadowToast.getTextOfLatestToast())
        }
        // After the loop the message field still holds Good luck, so setting the title is enough
        // to send; the send then ends in Volley's error toast.
        title.setText("Exams")
        screen.findViewById<View>(R.id.sendNotificationBtnAdmin).performClick()
        awaitToast("Request error")
    }
}
