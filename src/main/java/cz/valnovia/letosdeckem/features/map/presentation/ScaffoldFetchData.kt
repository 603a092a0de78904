/*
 * Starts a data load by calling the view model's fetchData directly.
 */
package cz.valnovia.letosdeckem.features.map.presentation

private fun ScaffoldFetchData(
    viewModel: MapViewModel,
) = viewModel.fetchData()
