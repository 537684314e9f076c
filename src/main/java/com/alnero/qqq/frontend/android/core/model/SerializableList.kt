/*
 * Declares an abstract kotlinx-serializable mutable list whose elements are all
 * AnySerializableValue.
 */
package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.Serializable

@Serializable
public abstract class SerializableList : MutableList<AnySerializableValue>
