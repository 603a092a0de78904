/*
 * Holds the stickers screen's UI state: sticker and photo loading each start as State.Idle, and
 * loadedUser defaults to null.
 */
package cz.valnovia.letosdeckem.features.stickers.presentation.model

import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo
import cz.valnovia.letosdeckem.features.stickers.domain.model.Sticker
import cz.valnovia.letosdeckem.features.user.domain.model.User
import cz.valnovia.letosdeckem.shared.core.data.State

data class StickersScreenState(
    val stickers: State<List<Sticker>> = State.Idle,
    val photos: State<List<Photo>> = State.Idle,

    val loadedUser: User? = null
)
