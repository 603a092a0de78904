/*
 * Navigation callbacks the onboarding screen uses to leave onboarding.
 */
package cz.valnovia.letosdeckem.features.onboarding.presentation

interface OnboardingNavigation {
	fun toMap()
}
