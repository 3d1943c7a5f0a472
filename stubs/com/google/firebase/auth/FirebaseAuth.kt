/*
 * Stand-in for Firebase Authentication, a sign-in service that can't be had here: an anonymous
 * sign-in makes a new user with a new uid, kept in memory for the process. It answers through the
 * main looper, as Firebase does.
 */
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

import java.util.UUID

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        val done = TaskCompletionSource<AuthResult>()
        Handler(Looper.getMainLooper()).post {
            // Firebase keeps an already signed-in anonymous user; this stub always makes a new
            // uid.
            currentUser = FirebaseUser(UUID.randomUUID().toString())
            done.setResult(AuthResult())
        }
        return done.task
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor()
