package com.dravitec.confessions

/**
 * Used to store the confession requests' details in the firebase
 *   */
class ConfessionAdmin(var requestid:String , var confessionTxt:String, var collegeid:String, var coffessionType:String, var collegeName:String){
    /**
     * Firebase getValue needs a no-argument constructor; fields start as empty strings.
     */
    constructor():this("","","","","")
}
