/*
 * Lets a user request that a college be added. The typed name is saved under a new push key in the
 * collegeRequests node of Firebase Realtime Database. Once that write succeeds, a data message for
 * the NewCollegeRequest topic is posted to the FCM send endpoint through a Volley queue. A banner
 * ad and an interstitial ad are loaded in onCreate, and the interstitial is shown again on each
 * submit. Results are reported in alert dialogs, with a non-cancelable progress dialog shown while
 * the write is pending.
 */
package com.dravitec.confessions

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import org.json.JSONException
import org.json.JSONObject

class AddCollegeActivity : AppCompatActivity() {
    lateinit var mAdView : AdView
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Parent node for all requests; each request is written as a child named by its push key.
     */
    var rootRef: DatabaseReference = FirebaseDatabase.getInstance().getReference("collegeRequests")

    private val FCM_API = "https://fcm.googleapis.com/fcm/send"
    val serverKey = "key=<FCM_SERVER_KEY>"
    val contentType = "application/json"
    /**
     * Built on first use, so the queue is created only when a notification is first sent, and it
     * uses the application context rather than the activity.
     */
    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(applicationContext)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_college)

        supportActionBar!!.hide()

        MobileAds.initialize(this, resources.getString(R.string.add_app_id))

        mAdView  = findViewById<AdView>(R.id.adView3)
        val add = AdRequest.Builder().build()

        mAdView.loadAd(add)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = resources.getString(R.string.inter_ad_2)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.show()

        // After the interstitial closes, a new ad request is loaded so a later show() in
        // addCollege has an ad to display.
        mInterstitialAd.adListener = object: AdListener() {
            override fun onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        findViewById<Button>(R.id.addCollegeBtn).setOnClickListener {
            addCollege()
        }
    }

    /**
     * An empty name never reaches the database and only opens the failure dialog. The progress
     * dialog is built before that check but shown only for a non-empty name.
     */
    fun addCollege() {
        mInterstitialAd.show()
        val collegeNameTxt: String = findViewById<EditText>(R.id.collegeNameEditTxtAddCollege).text.toString()
        val progress = ProgressDialog(this)
        progress.setTitle(resources.getString(R.string.bendre_transports))
        progress.setMessage("Sending!!")
        progress.setCancelable(false)
        if(collegeNameTxt.isNotEmpty()) {
            progress.show()
            // push() here only yields a unique key. The record is then written with setValue on
            // rootRef.child(key), so the College object stores its own key.
            val reference:DatabaseReference =  rootRef.push()
            val key:String = reference.key!!
            val newCollege: College = College(collegeNameTxt, key)
            // The listener runs once the write finishes. On success it sends the notification and
            // shows the success dialog. On failure it dismisses progress and shows the exception's
            // localized message.
            rootRef.child(key).setValue(newCollege).addOnCompleteListener {task ->
                if (task.isSuccessful) {
                    val notification = JSONObject()
                    val notificationBody = JSONObject()
                    try {
                        notificationBody.put("title", "New College request")
                        notificationBody.put("message", "Check it out inside the app")
                        notification.put("to", "/topics/NewCollegeRequest")
                        notification.put("data", notificationBody)
                        Log.e("TAG", "try")
                    } catch (e: JSONException) {
                        Log.e("TAG", "onCreate: " + e.message)
                    }
                    // Volley sends asynchronously, so the success dialog appears without waiting
                    // for the FCM reply, and an FCM error only surfaces as a toast.
                    sendNotification(notification)
                    progress.dismiss()
                    showSuccess()
                } else {
                    progress.dismiss()
                    showFailure(task.exception!!.localizedMessage)
                }
            }
        } else {
            showFailure("Enter College Name")
        }
    }

    private fun showFailure(message: String) {
        var warningFailure = AlertDialog.Builder(this)
        warningFailure.setTitle(resources.getString(R.string.bendre_transports))
        warningFailure.setMessage(message)
        warningFailure.setIcon(android.R.drawable.ic_dialog_alert)
        // The OK handler is empty; AlertDialog buttons dismiss the dialog on click by default,
        // which is all that is needed.
        warningFailure.setPositiveButton(resources.getString(R.string.ok)) { dialogInterface: DialogInterface, i: Int ->

        }
        warningFailure.show()
    }

    private fun showSuccess() {
        var warningSuccess = AlertDialog.Builder(this)
        warningSuccess.setTitle(resources.getString(R.string.bendre_transports))
        warningSuccess.setMessage("College Add Request Sent Successfully!!\n\nYour College will be added soon, Stay Tuned!!")
        warningSuccess.setIcon(android.R.drawable.ic_dialog_alert)
        warningSuccess.setPositiveButton(resources.getString(R.string.ok)) { dialogInterface: DialogInterface, i: Int ->

        }
        warningSuccess.show()
    }


    /**
     * Because a JSON body is supplied, JsonObjectRequest sends a POST to FCM_API. A response is
     * only logged, while an error shows a toast and a log line.
     */
    private fun sendNotification(notification: JSONObject) {
        Log.e("TAG", "sendNotification")
        val jsonObjectRequest = object : JsonObjectRequest(FCM_API, notification,
                Response.Listener<JSONObject> { response ->
                    Log.i("TAG", "onResponse: $response")

                },
                Response.ErrorListener {
                    Toast.makeText(this@AddCollegeActivity, "Request error", Toast.LENGTH_LONG).show()
                    Log.i("TAG", "onErrorResponse: Didn't work")
                }) {

            // Replaces Volley's default headers so every request carries the Authorization value
            // from serverKey and a JSON content type.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Authorization"] = serverKey
                params["Content-Type"] = contentType
                return params
            }
        }
        requestQueue.add(jsonObjectRequest)
    }
}
