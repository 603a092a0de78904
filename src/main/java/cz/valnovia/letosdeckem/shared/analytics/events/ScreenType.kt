/*
 * Lists the screens that can be reported and maps each one to the Czech page title that
 * ScreenViewEvent sends as page_title.
 */
package cz.valnovia.letosdeckem.shared.analytics.events

enum class ScreenType {
    CODES,
    MAP,
    DETAIL,
    USERS,
    LOGIN,
    REGISTRATION,
    REGISTRATION_SUCCESS,
    FORGOTTEN_PASSWORD,
    PHOTO_EDITOR,
    STICKERS,
    ADD_STICKER,
    HELP,
    ABOUT,
    FAQ,
    HOW_TO;

    /**
     * The when has no else branch, so a new constant will not compile until it gets a title here.
     * FAQ keeps its own text as its title.
     */
    val title : String
        get() = when (this){
            CODES -> "Hesla"
            MAP -> "Mapa"
            DETAIL -> "Detail místa"
            USERS -> "Uživatelé"
            LOGIN -> "Přihlášení"
            REGISTRATION -> "Registrace"
            REGISTRATION_SUCCESS -> "Registrace se povedla"
            FORGOTTEN_PASSWORD -> "Zapomenuté heslo"
            PHOTO_EDITOR -> "Editace fotky"
            STICKERS -> "Samolepky"
            ADD_STICKER -> "Přidat samolepku"
            HELP -> "Nápověda"
            ABOUT -> "O aplikaci"
            FAQ -> "FAQ"
            HOW_TO -> "Jak soutěžit"
        }
}
