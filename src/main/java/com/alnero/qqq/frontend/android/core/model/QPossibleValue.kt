package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.Serializable

/**
 * The id is typed only as java.io.Serializable, not one fixed kind.
 */
@Serializable
data class QPossibleValue(
    val id: java.io.Serializable,
    val label: String,
)
