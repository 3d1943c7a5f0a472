package com.dravitec.confessions

/**
 * Used to store the confession's details in the firebase
 *   */
class Confession(val confessionId:String , val confessionTxt:String, val confessiontype: String){
    /**
     * Firebase getValue needs a no-argument constructor; fields start as empty strings.
     */
    constructor():this("","","")
}
