/*
 * The check on currentUser comes before setContentView, so a returning user never sees the login
 * layout; the success listener is tied to this activity and runs openMain only once the sign-in
 * has made a user.
 */
package com.dravitec.confessions

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth

/**
 * The launcher: signs the user in anonymously and opens MainActivity; a user already signed in goes
 * straight on.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (FirebaseAuth.getInstance().currentUser != null) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.signInBtnLogin).setOnClickListener {
            FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener(this) {
                openMain()
            }
        }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish takes the login screen off the back stack, so Back from MainActivity does not
        // return to it.
        finish()
    }
}
