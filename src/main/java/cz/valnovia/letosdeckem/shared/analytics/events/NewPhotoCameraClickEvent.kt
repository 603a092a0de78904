/*
 * Interaction event for taking a new photo with the camera, with no custom parameters.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class NewPhotoCameraClickEvent : AnalyticsEvent(name = "new_photo_take_photo", interaction = true)
