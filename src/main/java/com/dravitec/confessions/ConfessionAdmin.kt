package com.dravitec.confessions

/**
 * Used to store the confession requests' details in the firebase
 *   */
class ConfessionAdmin(val requestid:String , val confessionTxt:String, val collegeid:String, val coffessionType:String, val collegeName:String){
    /**
     * Firebase getValue needs a no-argument constructor; fields start as empty strings.
     */
    constructor():this("","","","","")
}
