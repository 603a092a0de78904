package cz.valnovia.letosdeckem.shared.dpcore

/**
 * Static constants related to DP core.
 */
object DpCoreConstants {

    /**
     * ID of application, for which this source code works.
     */
    const val APP_ID = "YOUR_APP_ID"

}
