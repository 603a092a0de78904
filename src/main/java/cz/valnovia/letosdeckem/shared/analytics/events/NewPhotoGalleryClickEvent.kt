/*
 * Interaction event for choosing a new photo from the gallery, with no custom parameters.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

class NewPhotoGalleryClickEvent : AnalyticsEvent(name = "new_photo_from_gallery", interaction = true)
