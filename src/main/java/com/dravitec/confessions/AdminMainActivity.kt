package com.dravitec.confessions

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging

import org.json.JSONException
import org.json.JSONObject

/**
 * Both lists are filled by Firebase listeners and shown by the admin adapters; incoming requests
 * are approved or rejected through publish, reject, publishCollege and rejectCollege.
 */
class AdminMainActivity : AppCompatActivity() {
    lateinit var mAdminConfessionsAdapter: AdminConfessionsAdapter
    lateinit  var mAdminCollegesAdapter: AdminCollegesAdapter
    var confessionsAdmin= arrayListOf<ConfessionAdmin>()
    var collegesAdmin= arrayListOf<College>()
    val ref=FirebaseDatabase.getInstance().getReference("requests")
    var collegesLoaded=false

    // FCM Volley variables
    private val FCM_API = "https://fcm.googleapis.com/fcm/send"
    val serverKey =
        "key=YOUR_FCM_SERVER_KEY"
    val contentType = "application/json"

    /**
     * Lazy, so the queue is built on first send, when the activity can serve as its context.
     */
    private val requestQueue: RequestQueue by lazy {
        // create Volley RequestQueue
        Volley.newRequestQueue(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_main)

        /** Subscribing to the notification topics */
        FirebaseMessaging.getInstance().subscribeToTopic("NewConfessionRequest")
        // The admin device joins every topic, including AdminMessages, NewConfession and
        // NewCollege, which it also posts to.
        FirebaseMessaging.getInstance().subscribeToTopic("NewCollegeRequest")
        FirebaseMessaging.getInstance().subscribeToTopic("NewConfession")
        FirebaseMessaging.getInstance().subscribeToTopic("AdminMessages")
        FirebaseMessaging.getInstance().subscribeToTopic("NewCollege")



        // The adapters hold these exact list instances, which the listeners clear and refill in
        // place; reassigning either list would leave its adapter showing old rows.
        mAdminCollegesAdapter= AdminCollegesAdapter(this,collegesAdmin)
        mAdminConfessionsAdapter= AdminConfessionsAdapter(this,confessionsAdmin)

        val recyclerLayoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.adminConfessionsRecyclerView).layoutManager=recyclerLayoutManager
        findViewById<RecyclerView>(R.id.adminConfessionsRecyclerView).adapter=mAdminConfessionsAdapter

        val recyclerLayoutManager2=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=recyclerLayoutManager2
        findViewById<RecyclerView>(R.id.recyclerView).adapter=mAdminCollegesAdapter


        // Must run after the adapters are set, because the listener callbacks call
        // notifyDataSetChanged on them.
        loadRequests()


        /** Sending notifications */
        val sendNotificationBtnAdmin=findViewById<Button>(R.id.sendNotificationBtnAdmin)
        sendNotificationBtnAdmin.setOnClickListener {
            val adminNotificationTitleEditTxt=findViewById<EditText>(R.id.adminNotificationTitleEditTxt)
            val title=adminNotificationTitleEditTxt.text.toString()
            val adminNotificationMessageEditTxt=findViewById<EditText>(R.id.adminNotificationMessageEditTxt)
            val message=adminNotificationMessageEditTxt.text.toString()

           sendAdminMessage(title,message)

        }


    }




    /**
     *  Send  admin notification to the "AdminMessages" topic
     * @param title: title of the notification
     * @param message: message of the notification
     *    */
    fun sendAdminMessage(title:String,message:String){
        // Both fields must be non-empty; whitespace-only text passes.
        if(title.length>0 && message.length>0){
            val notificationTopic = "/topics/AdminMessages"
            val notification = JSONObject()
            val notifcationBody = JSONObject()
            try {
                notifcationBody.put("title", title)
                notifcationBody.put("message", message)
                // Addressed to the topic path, so every device subscribed to AdminMessages
                // receives it.
                notification.put("to", notificationTopic)
                notification.put("data", notifcationBody)
                Log.e("TAG", "try")
            } catch (e: JSONException) {
                Log.e("TAG", "onCreate: " + e.message)
            }

            sendNotification(notification)

        }else{
            Toast.makeText(this,"enter title and message" ,Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * Gets request from firebase
     *  */
    fun loadRequests(){
        ref.addValueEventListener( object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {

                // Each snapshot carries the whole "requests" node, so the list is rebuilt rather
                // than appended to.
                confessionsAdmin.clear()
                if(p0.exists()){

                    for( requestSnapshot in p0.children){
                        // Every child of "requests" must map to ConfessionAdmin; !! throws if
                        // getValue gives null.
                        var confession: ConfessionAdmin = requestSnapshot.getValue(ConfessionAdmin::class.java)!!
                        confessionsAdmin.add(confession)
                    }
                    mAdminConfessionsAdapter.notifyDataSetChanged()
                }
                // If the node is missing or empty, the list was still cleared, so the adapter must
                // be told to drop the old rows.
                if(confessionsAdmin.isEmpty()){
                    //no request available
                    mAdminConfessionsAdapter.notifyDataSetChanged()
                }

               // College requests start loading once, when the first requests snapshot has arrived.
               if(!collegesLoaded){
                   collegesLoaded=true
                   loadColleges()
               }
            }



            override fun onCancelled(p0: DatabaseError) {

            }
        })
    }


    /**
     * Publishes the confession in its respective college node
     * and also sends notification to the topic "NewConfession"
     * @param collgeid: The id of the college to which the confession belong
     * @param type: The type of confession
     *  @param confessionTxt: Confession Text
     *   @param requestid: The id of the request in the firebase, unique
     *   which is used to delete the request from node after publishing the confession.
     *   @param collegeName: Name of the college which is used to notifty the users.
     *    */
    fun publish(context: Context, collgeid: String, confessionTxt: String,requestid:String,type:String,collegeName:String){

        // Confessions are grouped by college id under "confessions".
        val ref= FirebaseDatabase.getInstance().getReference("confessions").child(collgeid)
        // push() makes a unique key; it is used both as the node key and as confessionId.
        val id= ref.push().key!!
        val confession= Confession(id,confessionTxt, type )

         // The notification and the request deletion happen only after the write succeeds, so a
         // failed publish leaves the request in place.
         ref.child(id).setValue(confession).addOnCompleteListener {
             if(it.isSuccessful){



                 val notificationTopic = "/topics/NewConfession"
                 val notification = JSONObject()
                 val notifcationBody = JSONObject()
                 try {
                     notifcationBody.put("title", "New Confession in $collegeName")
                     notifcationBody.put("message", "Check it out inside the app")
                     notification.put("to", notificationTopic)
                     notification.put("data", notifcationBody)
                     Log.e("TAG", "try")
                 } catch (e: JSONException) {
                     Log.e("TAG", "onCreate: " + e.message)
                 }

                 sendNotification2(context,notification)


                 /** Delete Node from firebase */
                 deleteNode(requestid)

             }else{
               // On a failed task the exception is set.
               val message= it.exception!!.localizedMessage
                 Toast.makeText(this,message,Toast.LENGTH_LONG).show()
             }
         }

    }

    /**
     * Just deletes the request node from the firebase which has id "requestid",
     *  @param requestid: id of the node which needs to be deleted
     *    */
    fun  reject(requestid: String){
        deleteNode(requestid)
    }


    /**
     * Deletes a node from firebase with nodeid as "nodeid"
     *   @param nodeid: id of the node.
     *   */
   fun deleteNode(nodeid:String){
       // Removing the node triggers the "requests" listener, which rebuilds the list without it.
       val ref= FirebaseDatabase.getInstance().getReference("requests").child(nodeid)
       ref.removeValue()

   }



    /**
     * Publishes the college to the respective node in firebase and also sends the notification to all
     * the users.
     * @param context: context
     * @param collgeid: Id of the college you want to add, this is unique to the college.
     * @param collegeName: name of the college
     *   */
    fun publishCollege(context: Context,collgeid: String, collegeName: String){
        val ref= FirebaseDatabase.getInstance().getReference("colleges")

        /**Saving node to the firebase */
        val college=College(collegeName,collgeid)
     // The college is stored under its own id, so publishing the same id again overwrites it. The
     // request is then deleted by that same id, so request keys must equal college ids.
     ref.child(collgeid).setValue(college).addOnCompleteListener {
         if(it.isSuccessful){

             val notificationTopic = "/topics/NewCollege"
             val notification = JSONObject()
             val notifcationBody = JSONObject()
             try {
                 notifcationBody.put("title", "New College Added")
                 notifcationBody.put("message", collegeName)
                 notification.put("to", notificationTopic)
                 notification.put("data", notifcationBody)
                 Log.e("TAG", "try")
             } catch (e: JSONException) {
                 Log.e("TAG", "onCreate: " + e.message)
             }

             sendNotification2(context,notification)

            //deleting node.
             deleteCollegeNode(collgeid)


         }
     }
    }

    /**Deletes the node in the "collegeRequests" whose id is "collegeId" */
    fun rejectCollege(collegeId: String){
        deleteCollegeNode(collegeId)
    }


    /**
     * Deletes the node from firebase whose id is "nodeId"
     *  @param nodeId: The id of the request of college which has the colleges details.
     *   */
    fun deleteCollegeNode(nodeId: String){
        val ref= FirebaseDatabase.getInstance().getReference("collegeRequests")
        // Removal triggers the "collegeRequests" listener, which refreshes the college list.
        ref.child(nodeId).removeValue()

    }



    /**
     * Load the college requests from the firebase.
     *   */

    fun loadColleges(){
        val ref=FirebaseDatabase.getInstance().getReference("collegeRequests")
        ref.addValueEventListener( object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {

                collegesAdmin.clear()
                if(p0.exists()){

                    for( requestSnapshot in p0.children){
                        val college: College= requestSnapshot.getValue(College::class.java)!!
                        collegesAdmin.add(college)
                    }
                    mAdminCollegesAdapter.notifyDataSetChanged()
                }
                if(collegesAdmin.isEmpty()){
                    //no request available
                    mAdminCollegesAdapter.notifyDataSetChanged()
                }

            }



            override fun onCancelled(p0: DatabaseError) {

            }
        })

    }





    /**
     * Send Notification To The Users.
     *   */

    private fun sendNotification2(context: Context, notification: JSONObject) {
        Log.e("TAG", "sendNotification")
        // With a non-null body and no method given, Volley sends this as a POST.
        val jsonObjectRequest = object : JsonObjectRequest(FCM_API, notification,
            Response.Listener<JSONObject> { response ->
                Log.i("TAG", "onResponse: $response")

            },
            Response.ErrorListener {
                Toast.makeText(context, "Request error", Toast.LENGTH_LONG).show()
                Log.i("TAG", "onErrorResponse: Didn't work")
            }) {

            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // The serverKey value is sent as-is, including its "key=" prefix.
                params["Authorization"] = serverKey
                params["Content-Type"] = contentType
                return params
            }
        }
        requestQueue.add(jsonObjectRequest)

    }




    /**
     * Send notification to all the users.
     *    */

    private fun sendNotification(notification: JSONObject) {
        Log.e("TAG", "sendNotification")
        val jsonObjectRequest = object : JsonObjectRequest(FCM_API, notification,
            Response.Listener<JSONObject> { response ->
                Log.i("TAG", "onResponse: $response")

            },
            Response.ErrorListener {
                Toast.makeText(this, "Request error", Toast.LENGTH_LONG).show()
                Log.i("TAG", "onErrorResponse: Didn't work")
            }) {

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
