package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import com.alnero.qqq.frontend.android.core.model.AnyValueSerializer
import com.alnero.qqq.frontend.android.core.model.metadata.QComponentType
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldType
import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendComponent
import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendStepMetaData
import kotlinx.serialization.json.Json

/**
 * How process steps and widget blocks name the fields they show.
 */
object SemanticProcess
{
   private val json = Json { ignoreUnknownKeys = true }

   /**
    * The visible fields a form component shows: the step's view fields for a view form, its form
    * fields otherwise.
    */
   fun fields(step: QFrontendStepMetaData?, component: QFrontendComponent): List<QFieldMetaData>
   {
      step ?: return emptyList()
      val fields = if(component.type == QComponentType.VIEW_FORM) step.viewFields else step.formFields
      return fields.orEmpty().filter { !it.isHidden }
   }

   /**
    * The field of an input-field widget block, from its "fieldMetaData" value; null when absent or
    * not a field.
    */
   fun inputField(values: Map<String, Any?>): QFieldMetaData?
   {
      val metaData = values["fieldMetaData"] as? Map<*, *> ?: return null
      return runCatching { json.decodeFromJsonElement(QFieldMetaData.serializer(), AnyValueSerializer.toJson(metaData)) }.getOrNull()
   }

   /** Whether a widget's single text input can edit this field. */
   fun supportedWidgetInput(field: QFieldMetaData): Boolean = field.type in WIDGET_INPUT_TYPES

   private val WIDGET_INPUT_TYPES = setOf(
      QFieldType.STRING, QFieldType.TEXT, QFieldType.PASSWORD, QFieldType.INTEGER, QFieldType.LONG,
      QFieldType.DECIMAL, QFieldType.DATE, QFieldType.TIME, QFieldType.DATE_TIME,
   )
}
