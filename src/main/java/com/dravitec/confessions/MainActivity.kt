/*
 * Shows the confessions of one chosen college in a list, lets the signed-in user send a new
 * confession for moderation, and tracks likes and dislikes per post. onCreate sets up ads, topic
 * subscriptions, the list and the college spinner. setupSpinner then reads the "colleges" node,
 * restores the saved choice and calls loadConfessions, which listens to "confessions/<collegeid>"
 * and refills the confessions list that the Adapter draws. selectedCollegeName holds the chosen
 * college, and both loadConfessions and Confess resolve id from it. The like and dislike methods
 * get a row's view and post id, read and write the "likes" and "dislikes" nodes keyed by post and
 * user uid, and redraw that row's buttons and counters.
 */
package com.dravitec.confessions

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Set to true just before the single-value read in onLikeClicked or onDisLikeClicked, and
     * cleared once the toggle is written, so that callback acts only while its flag is set.
     */
    var processLike = false
    var processDisLike = false
    /**
     * Same pattern for the step that removes the opposite vote: set before the read, cleared after
     * a removal.
     */
    var checkIfDisliked = false
    var checkIfLiked = false
    /**
     * Spinner adapter over colleges. colleges holds the names in the same order as
     * collegesObjectArray, so one spinner position indexes both lists.
     */
    lateinit var adapter: ArrayAdapter<String>
    var colleges = ArrayList<String>()
    var collegesObjectArray = ArrayList<College>()
    var confessions = ArrayList<Confession>()
    /**
     * Restored from shared preferences in onCreate and replaced on every spinner selection.
     * loadConfessions and Confess look up the college id by this name.
     */
    var selectedCollegeName = ""
    /**
     * collegeid of the selected college, set by loadConfessions and Confess. The listener in
     * loadConfessions compares its reference key against this field to tell whether it is still
     * current.
     */
    var id = ""
    /**
     * Lets the persistent colleges listener build the spinner only once. Later changes to the
     * colleges node are ignored.
     */
    var isFirstTime = true
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Firebase Cloud Messaging HTTP send endpoint that sendNotification posts to.
     */
    private val FCM_API = "https://fcm.googleapis.com/fcm/send"
    /**
     * Sent as the Authorization header of every notification request. The endpoint expects the
     * "key=" prefix.
     */
    val serverKey =
            "key=" + "YOUR_FCM_SERVER_KEY"
    val contentType = "application/json"
    /**
     * Draws the confessions list instance itself, so loadConfessions only has to change that list
     * and call notifyDataSetChanged.
     */
    lateinit var mAdapter: Adapter
    lateinit var mAdView: AdView
    /**
     * Created on first use in sendNotification, with the application context so the queue holds no
     * reference to the activity.
     */
    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(applicationContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The Adapter is built before the layout exists. This works because it keeps a reference
        // to the shared confessions list and does not copy it.
        mAdapter = Adapter(this, confessions)
        // Subscribes to these topics so the device receives pushes sent to them.
        FirebaseMessaging.getInstance().subscribeToTopic("NewConfession")
        FirebaseMessaging.getInstance().subscribeToTopic("AdminMessages")
        FirebaseMessaging.getInstance().subscribeToTopic("NewCollege")

        // Must run before the synthetic view properties and findViewById calls below, which read
        // views from this layout.
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this, resources.getString(R.string.add_app_id))
        mInterstitialAd = InterstitialAd(this)

        // set the ad unit ID
        mInterstitialAd.adUnitId = resources.getString(R.string.inter_ad)

        // First interstitial load. The listener below loads a new ad after each close, so the
        // show() call in Confess can have a fresh ad ready next time.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        setupAdListeners()
        // The !! assumes the theme supplies an action bar. Without one this throws.
        supportActionBar!!.hide()


        val layoutManager = LinearLayoutManager(this)
        confessionsRVMain.layoutManager = layoutManager
        val dividerItemDecoration =
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val divider = AppCompatResources.getDrawable(this, R.drawable.divider)
        // Throws if the divider drawable cannot be resolved.
        dividerItemDecoration.setDrawable(divider!!)
        confessionsRVMain.addItemDecoration(dividerItemDecoration)

        confessionsRVMain.adapter = mAdapter
        // Wraps the colleges list itself, so the names setupSpinner adds appear after
        // notifyDataSetChanged.
        adapter = ArrayAdapter(
                this@MainActivity,
                R.layout.support_simple_spinner_dropdown_item,
                colleges
        )
        collegesSpinner.adapter = adapter
        // The colleges listener started here calls getItemPos, which reads selectedCollegeName.
        // The next lines restore that name from preferences.
        setupSpinner()
        val prefs = getSharedPreferences("Confessions", Context.MODE_PRIVATE)
        // Falls back to a fixed college name when no choice has been saved. The !! relies on
        // getString returning that default.
        selectedCollegeName = prefs.getString("collegeName", "JSS SMI College, Dharwad.")!!

        // Fires for user picks and for the setSelection calls in setupSpinner. Each selection
        // saves the name and reloads the confessions.
        collegesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    p0: AdapterView<*>?,
                    p1: View?,
                    position: Int,
                    p3: Long
            ) {
                // position is valid for collegesObjectArray only because colleges was filled in
                // the same order.
                selectedCollegeName = collegesObjectArray[position].collegeName
                val sharedPref =
                        getSharedPreferences("Confessions", Context.MODE_PRIVATE).edit()
                sharedPref.putString("collegeName", selectedCollegeName)
                // apply writes to disk in the background. The in-memory preference value changes
                // at once.
                sharedPref.apply()
                // Each call starts a new listener. The key check inside loadConfessions makes
                // listeners for earlier colleges detach themselves.
                loadConfessions()
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

        }
        addCollegeTxtMain.setOnClickListener {
            val intent = Intent(this@MainActivity, AddCollegeActivity::class.java)
            startActivity(intent)
        }

        confessBtnMain.setOnClickListener {
            this@MainActivity.Confess()
        }

        logoutTxtMain.setOnClickListener {
            this@MainActivity.confirmLogout()
        }
    }

    /**
     * Linear scan that returns the index of the last college whose name equals
     * selectedCollegeName, or 1 if none matches. For example, with names [A, B, C] and C selected
     * it returns 2. With D selected, or with an empty list, it returns 1.
     */
    fun getItemPos(): Int {
        var pos = 1
        var i = 0
        for (college in collegesObjectArray) {
            if (college.collegeName == selectedCollegeName) {
                pos = i
            }
            i++
        }
        return pos
    }

    /**
     * Only load failures do anything: they log the error code. The other callbacks are empty.
     */
    fun setupAdListeners() {
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                Log.d("AdFailedToLoad", errorCode.toString())
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }
    }

    /**
     * Shows a non-cancelable dialog until the first colleges snapshot arrives or the read is
     * cancelled.
     */
    fun setupSpinner() {
        val pd = ProgressDialog(this)
        pd.setTitle(resources.getString(R.string.bendre_transports))
        pd.setMessage("Please wait!!")
        pd.setCancelable(false)
        pd.show()
        // keepSynced keeps a local copy of the "colleges" node current, so later reads can come
        // from the cache.
        val databaseReferencess = FirebaseDatabase.getInstance().getReference("colleges")
        databaseReferencess.keepSynced(true)
        databaseReferencess.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                pd.dismiss()
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // Only the first snapshot that holds data is used. If the node does not exist, the
                // dialog stays open and isFirstTime stays true, so a later snapshot with data can
                // still finish the setup.
                if (isFirstTime && snapshot.exists()) {
                    // Only the names are cleared. collegesObjectArray keeps its entries, which on
                    // this single pass is still empty.
                    colleges.clear()
                    for (dataSnapshot in snapshot.children) {
                        val college: College? = dataSnapshot.getValue(College::class.java)
                        collegesSpinner.setSelection(getItemPos())
                        collegesObjectArray.add(college!!)
                        colleges.add(college.collegeName)
                    }
                    // Selects the saved college only after all names are added, so the index from
                    // getItemPos refers to a filled list.
                    adapter.notifyDataSetChanged()
                    collegesSpinner.setSelection(getItemPos())
                    pd.dismiss()
                    // Loads the confessions for the restored selection without waiting for the
                    // spinner callback.
                    loadConfessions()
                    // Set after the first build so that later snapshots of colleges leave the
                    // spinner alone.
                    isFirstTime = false
                }
            }
        })
    }

    /**
     * Every call opens its own dialog and attaches a new persistent listener on
     * "confessions/<id>".
     */
    fun loadConfessions() {
        val pd = ProgressDialog(this)
        pd.setTitle(resources.getString(R.string.bendre_transports))
        pd.setMessage("Loading Confessions!")
        pd.setCancelable(false)
        pd.show()
        // Resolves the college id from its name, and the last match wins. If no college matches,
        // id keeps its previous value.
        for (college in collegesObjectArray) {
            if (college.collegeName == selectedCollegeName) {
                id = college.collegeid
            }
        }
        val databaseReference =
                FirebaseDatabase.getInstance().getReference("confessions").child(id)
        // Keeps this college's confessions cached locally so repeated loads can be served offline.
        databaseReference.keepSynced(true)
        databaseReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A college chosen before this one: stop listening, and leave the list to the new one.
                if (databaseReference.key != id) {
                    databaseReference.removeEventListener(this)
                    pd.dismiss()
                    return
                }
                // Cleared on every snapshot so the list always mirrors the current node and not an
                // accumulation.
                confessions.clear()
                if (snapshot.exists()) {
                    for (dataSnapshot in snapshot.children) {
                        val confession = dataSnapshot.getValue(Confession::class.java)
                        confessions.add(confession!!)
                    }
                    if (!confessions.isEmpty()) {
                        pd.dismiss()
                        confessionsRVMain.visibility = View.VISIBLE
                        noConfessionImage.visibility = View.INVISIBLE
                        noConfessionTxt.visibility = View.INVISIBLE
                        // Reverses the snapshot's key order so the last child is shown first. For
                        // example, keys [a, b, c] display as c, b, a.
                        confessions.reverse()
                        mAdapter.notifyDataSetChanged()
                        // Scrolls to the top, where the last child now sits.
                        confessionsRVMain.smoothScrollToPosition(0)
                    }
                } else {
                    // No confessions for this college: hides the list and shows the empty-state
                    // image and text. It still notifies the adapter because the list was just
                    // cleared.
                    confessionsRVMain.visibility = View.INVISIBLE
                    noConfessionImage.visibility = View.VISIBLE
                    noConfessionTxt.visibility = View.VISIBLE
                    mAdapter.notifyDataSetChanged()
                    pd.dismiss()
                }
            }

            override fun onCancelled(p0: DatabaseError) {
                pd.dismiss()
            }
        })
    }

    /**
     * Sends the typed text as a request under "requests" for later publishing. When the text is
     * empty, it only shows an alert and writes nothing.
     */
    fun Confess() {
        val confessTxt = confessEditTxtMain.text.toString()

        val pd = ProgressDialog(this)
        pd.setTitle(resources.getString(R.string.bendre_transports))
        pd.setMessage("Sending!!")
        pd.setCancelable(false)
        if (confessTxt.isNotEmpty()) {
            pd.show()
            // Same name-to-id lookup as in loadConfessions, so the request is filed under the
            // college currently selected.
            for (college in collegesObjectArray) {
                if (college.collegeName == selectedCollegeName) {
                    id = college.collegeid
                }
            }
            val databaseReferences = FirebaseDatabase.getInstance().getReference("requests")
            // This local id is the new push key of the request and shadows the field. The college
            // id is passed explicitly as this.id.
            val id = databaseReferences.push().key!!
            val confessionAdmin = ConfessionAdmin(id, confessTxt, this.id, "Text", selectedCollegeName)
            // Writes the request under requests/<key>. The completion listener runs on success and
            // on failure.
            databaseReferences.child(id).setValue(confessionAdmin)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // The text box is cleared only after a successful write, so a failed
                            // send keeps what the user typed.
                            confessEditTxtMain.text.clear()

                            // Builds a push to the NewConfessionRequest topic whose data holds the
                            // college name in the title and the text as the message. If a put
                            // throws, the exception is logged and the object is sent as it stands.
                            var notification = JSONObject()
                            val notifcationBody = JSONObject()
                            try {
                                notifcationBody.put(
                                        "title",
                                        "New Confession request for $selectedCollegeName"
                                )
                                notifcationBody.put("message", confessTxt)
                                notification.put("to", "/topics/NewConfessionRequest")
                                notification.put("data", notifcationBody)

                                Log.e("TAG", "try")
                            } catch (e: JSONException) {
                                Log.e("TAG", "onCreate: " + e.message)
                            }
                            sendNotification(notification)
                            pd.dismiss()
                            // showFailure is reused here to show the success notice in the same
                            // alert style.
                            showFailure("Your Confession will be published soon!! Stay Tuned\n\nNote: irrelavant messages will not be published")
                            mInterstitialAd.show()

                        } else {
                            pd.dismiss()
                            // Assumes an unsuccessful task always carries an exception.
                            showFailure(task.exception!!.localizedMessage)
                        }

                    }
        } else {
            showFailure("Write your confession to publish")
        }
    }

    /**
     * Builds a plain alert with the app title and one OK button, which only dismisses the dialog.
     */
    private fun showFailure(message: String) {
        val alertDialog: AlertDialog
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.bendre_transports))
        builder.setMessage(message)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, which -> }
        alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Yes signs out of Firebase Auth, opens LoginActivity and finishes this activity so Back does
     * not return to it. No only dismisses.
     */
    fun confirmLogout() {
        val alertDialog: AlertDialog
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.bendre_transports))
        builder.setMessage(resources.getString(R.string.confirm_sign_out))
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setPositiveButton(resources.getString(R.string.yes)) { dialog, which ->
            FirebaseAuth.getInstance().signOut()
            val intent = Intent(this@MainActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
        builder.setNegativeButton(resources.getString(R.string.no)) { dialog, which -> }
        alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Volley sends a JsonObjectRequest with a body as POST. The response is only logged, and an
     * error shows a toast.
     */
    private fun sendNotification(notification: JSONObject) {
        Log.e("TAG", "sendNotification")
        val jsonObjectRequest = object : JsonObjectRequest(FCM_API, notification,
                Response.Listener { response ->
                    Log.i("TAG", "onResponse: $response")
                },
                Response.ErrorListener {
                    Toast.makeText(this@MainActivity, "Request error", Toast.LENGTH_LONG).show()
                    Log.i("TAG", "onErrorResponse: Didn't work")
                }) {

            // Every request carries the server key as Authorization and declares a JSON body.
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["Authorization"] = serverKey
                params["Content-Type"] = contentType
                return params
            }
        }

        // Queued on the shared requestQueue. Volley delivers the listeners on the main thread.
        requestQueue.add(jsonObjectRequest)
    }

    /*<---------------- LIKE and DISLIKE ------------------->*/
// 1st likeBtn click

    fun onLikeClicked(postId: String?, view: View) {
        // Starts two single-value reads of the whole "dislikes" and "likes" nodes. The first
        // removes this user's dislike if one exists. The second toggles the like. The like counter
        // is not set here; the persistent listener from getLikes redraws it when "likes" changes.
        checkIfDisliked = true
        val databaseReference = FirebaseDatabase.getInstance().getReference("dislikes")
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                // 3rd check if disliked?
                // yes remove the dislike


                if (checkIfDisliked) {
                    // postId!! throws on a null id, and currentUser!! requires a signed-in user.
                    if (p0.child(postId!!).hasChild(FirebaseAuth.getInstance().currentUser!!.uid)) {
                        Log.d("Main", "LikeClickRemoveCheckIfDisliked")
                        // The snapshot was taken before the removal, so its child count still
                        // includes this user, and the displayed count is one less. For example, 3
                        // dislikes display as 2.
                        databaseReference.child(postId)
                                .child(FirebaseAuth.getInstance().currentUser!!.uid).removeValue()
                        // set the dislike btn default
                        setDisLikeBtn(false, view)
                        // set the dislike count minus 1
                        setDislikeCounter((p0.child(postId).childrenCount - 1).toString(), view)
                        checkIfDisliked = false
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })

        // 2nd Check from likes is already liked or not
        processLike = true
        // Toggle step: the result depends on whether likes/<postId> already has this user's uid.
        val likesRef = FirebaseDatabase.getInstance().getReference("likes")
        likesRef.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(p0: DataSnapshot) {

                // 4th check in p0 this post has already this current user liked or not?
                // if user liked remove the like from the database
                // else add like to the databse

                if (processLike) {
                    // Already liked: removes the entry and shows the empty heart.
                    if (p0.child(postId!!).hasChild(FirebaseAuth.getInstance().currentUser!!.uid)) {
                        Log.d("Main", "LikeClickRemoveProcessLike")
                        likesRef.child(postId).child(FirebaseAuth.getInstance().currentUser!!.uid)
                                .removeValue()
                        // set heart_unfilled to like button
                        setLikeBtn(false, view)
                        processLike = false
                    } else {
                        // Not liked yet: stores an entry under the user's uid and shows the filled
                        // heart. Only the key's presence is ever checked, not the stored value.
                        likesRef.child(postId).child(FirebaseAuth.getInstance().currentUser!!.uid)
                                .setValue("random")
                        // set heart_filled to like button
                        setLikeBtn(true, view)
                        processLike = false
                    }
                }
            }


            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    /**
     * Switches the row's likeBtn between the filled and empty heart images.
     */
    fun setLikeBtn(isLiked: Boolean, view: View) {

        if (isLiked) {
            view.findViewById<ImageButton>(R.id.likeBtn)
                    .setImageResource(R.drawable.heart_filled)
        } else {
            view.findViewById<ImageButton>(R.id.likeBtn)
                    .setImageResource(R.drawable.heart_unfilled)
        }
    }

    /**
     * Adds a persistent listener on the whole "likes" node. Any change to any post redraws this
     * row's button state and like count from likes/<postId>. A missing post node gives a count of
     * 0.
     */
    fun getLikes(postId: String, view: View) {

        val likesRef = FirebaseDatabase.getInstance().getReference("likes")
        likesRef.addValueEventListener(object : ValueEventListener {

            override fun onDataChange(p0: DataSnapshot) {

                if (p0.child(postId).hasChild(FirebaseAuth.getInstance().currentUser!!.uid)) {

                    // current user -> liked
                    // set heart_filled to like button
                    setLikeBtn(true, view)
                    setLikeCounter(p0.child(postId).childrenCount.toString(), view)
                } else {
                    // current user not liked
                    // set heart_unfilled to like button
                    setLikeBtn(false, view)
                    setLikeCounter(p0.child(postId).childrenCount.toString(), view)
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    /**
     * Writes the given text into the row's likeCountTxt.
     */
    fun setLikeCounter(numberOfLikes: String, view: View) {

        val txtLikeCount = view.findViewById<TextView>(R.id.likeCountTxt)
        txtLikeCount.text = numberOfLikes
    }

    // 1st dislikeBtn click

    fun onDisLikeClicked(postId: String?, view: View) {
        // Mirror of onLikeClicked: first removes this user's like if one exists, showing the like
        // count minus one, then toggles the dislike under dislikes/<postId>/<uid>.
        checkIfLiked = true
        val databaseReference = FirebaseDatabase.getInstance().getReference("likes")
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                // 3rd check if liked?
                // yes remove the like


                if (checkIfLiked) {
                    // Same preconditions as in onLikeClicked: a non-null postId and a signed-in
                    // user.
                    if (p0.child(postId!!).hasChild(FirebaseAuth.getInstance().currentUser!!.uid)) {
                        Log.d("Main", "DisLikeClickRemoveCheckIsliked")
                        // Like count is taken from the pre-removal snapshot minus one. For
                        // example, 5 likes display as 4.
                        databaseReference.child(postId)
                                .child(FirebaseAuth.getInstance().currentUser!!.uid).removeValue()
                        // set the like btn default
                        setLikeBtn(false, view)
                        // set the like count minus 1
                        setLikeCounter((p0.child(postId).childrenCount - 1).toString(), view)
                        checkIfLiked = false
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })

        // 2nd Check from dislikes is already disliked or not
        processDisLike = true
        // Toggle step for dislikes: the result depends on whether dislikes/<postId> already has
        // this user's uid.
        val dislikesRef = FirebaseDatabase.getInstance().getReference("dislikes")
        dislikesRef.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(p0: DataSnapshot) {

                // 4th check in p0 this post has already this current user disliked or not?
                // if user disliked remove the dislike from the database
                // else add dislike to the databse

                if (processDisLike) {
                    // Already disliked: removes the entry and shows the empty broken heart.
                    if (p0.child(postId!!).hasChild(FirebaseAuth.getInstance().currentUser!!.uid)) {
                        Log.d("Main", "DisLikeClickRemoveProcessDislike")
                        dislikesRef.child(postId).child(FirebaseAuth.getInstance().currentUser!!.uid)
                                .removeValue()
                        // set broken_heart_unfilled to dislike button
                        setDisLikeBtn(false, view)
                        processDisLike = false
                    } else {
                        // Not disliked yet: stores an entry under the user's uid and shows the
                        // filled broken heart.
                        dislikesRef.child(postId).child(FirebaseAuth.getInstance().currentUser!!.uid)
                                .setValue("random")
                        // set broken_heart_filled to dislike button
                        setDisLikeBtn(true, view)
                        processDisLike = false
                    }
                }
            }


            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    /**
     * Persistent listener on the whole "dislikes" node. Every change redraws this row's dislike
     * button and count from dislikes/<postId>.
     */
    fun getDisLikes(postId: String, view: View) {

        val dislikesRef = FirebaseDatabase.getInstance().getReference("dislikes")
        dislikesRef.addValueEventListener(object : ValueEventListener {

            override fun onDataChange(p0: DataSnapshot) {

                if (p0.child(postId).hasChild(FirebaseAuth.getInstance().currentUser!!.uid)) {

                    // current user -> disliked
                    // set broken_heart_filled to dislike button
                    setDisLikeBtn(true, view)
                    setDislikeCounter(p0.child(postId).childrenCount.toString(), view)
                } else {
                    // current user not disliked
                    // set broken_heart_unfilled to dislike button
                    setDisLikeBtn(false, view)
                    setDislikeCounter(p0.child(postId).childrenCount.toString(), view)
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    /**
     * Switches the row's dislikeBtn between the filled and empty broken-heart images.
     */
    fun setDisLikeBtn(isDisliked: Boolean, view: View) {

        if (isDisliked) {
            view.findViewById<ImageButton>(R.id.dislikeBtn)
                    .setImageResource(R.drawable.broken_heart_filled)
        } else {
            view.findViewById<ImageButton>(R.id.dislikeBtn)
                    .setImageResource(R.drawable.broken_heart_unfilled)
        }
    }

    /**
     * Writes the given text into the row's dislikeCountTxt.
     */
    fun setDislikeCounter(numberOfDislikes: String, view: View) {

        val txtDislikeCount = view.findViewById<TextView>(R.id.dislikeCountTxt)
        txtDislikeCount.text = numberOfDislikes
    }
/*<---------------- END LIKE AND DISLIKE ------------------->*/

}
