/*
 * Declares an abstract kotlinx-serializable mutable map from String keys to AnySerializableValue
 * values.
 */
package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.Serializable

@Serializable
public abstract class SerializableMap : MutableMap<String, AnySerializableValue>
