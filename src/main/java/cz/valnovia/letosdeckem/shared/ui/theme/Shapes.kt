/*
 * Supplies a Material Shapes set whose rounded corner radius grows from small to large.
 */
package cz.valnovia.letosdeckem.shared.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

/**
 * Material components read the small, medium or large slot according to their size category.
 */
val LsdShapes = Shapes(
    small = RoundedCornerShape(2.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(24.dp),
)
