package cz.valnovia.letosdeckem.features.photoeditor.presentation

import cz.valnovia.letosdeckem.shared.ui.theme.BasicOrange

/**
 * Tint of the editor's selectable icons.
 */
internal val SelectableTint = BasicOrange
