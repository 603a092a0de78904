/*
 * Interaction event for saving a photo, which carries only the common parameters.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class SavePhotoClickEvent : AnalyticsEvent(name = "save_photo", interaction = true)
