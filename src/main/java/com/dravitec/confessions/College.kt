package com.dravitec.confessions

/**
 * Used to store the colleges' details in the firebase
 *   */
class College(var collegeName:String , var collegeid:String){
    /**
     * Firebase getValue needs a no-argument constructor; fields start as empty strings.
     */
    constructor():this("","")
}
