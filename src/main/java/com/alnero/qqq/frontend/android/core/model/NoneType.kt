package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.Serializable

/**
 * "Singleton" no-field class.
 */
@Serializable
object NoneType
