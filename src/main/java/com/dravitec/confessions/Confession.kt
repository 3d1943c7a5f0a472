package com.dravitec.confessions

/**
 * Used to store the confession's details in the firebase
 *   */
class Confession(var confessionId:String , var confessionTxt:String, var confessiontype: String){
    /**
     * Firebase getValue needs a no-argument constructor; fields start as empty strings.
     */
    constructor():this("","","")
}
