/*
 * Lazily looks up an AnalyticsService in the Koin scope of the given component whenever it is
 * invoked, passing along the optional qualifier and parameters.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

import android.content.ComponentCallbacks

import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AnalyticsServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Function0<AnalyticsService> {

    override fun invoke(): AnalyticsService {
        // Nothing is cached here, so each invoke repeats the lookup.
        return callbacks.getKoinScope().get(AnalyticsService::class, qualifier, parameters)
    }
}
