/*
 * Contract for asking the user for an app rating once an activity has been supplied.
 */
package cz.valnovia.letosdeckem.utils

import android.app.Activity

interface RatingHelper {
    fun tryShowDialog(delayedFor: Long? = null)
    fun setActivity(activity: Activity)
}
