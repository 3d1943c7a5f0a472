/*
 * Stand-in for Firebase Cloud Messaging, whose server can't be reached here: a subscription to a
 * topic succeeds at once and nothing is ever received.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    /**
     * Succeeds at once and ignores the topic, unlike Firebase, which registers it with the server.
     */
    fun subscribeToTopic(topic: String): Task<Void> = Tasks.forResult(null)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
