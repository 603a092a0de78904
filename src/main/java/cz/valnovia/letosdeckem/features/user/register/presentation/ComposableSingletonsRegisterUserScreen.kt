package cz.valnovia.letosdeckem.features.user.register.presentation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ComposableSingletonsRegisterUserScreen {
    /**
     * Refers to the same lambda instance, not a copy, so its identity stays stable.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit =
        ComposableSingletonsRegisterUserScreen1.lambda

    @Suppress("ktlint:standard:property-naming")
    internal val lambda_2: @Composable AnimatedVisibilityScope.() -> Unit =
        ComposableSingletonsRegisterUserScreen2.lambda
}
