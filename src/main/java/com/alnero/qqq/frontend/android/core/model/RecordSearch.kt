package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Free-text search across a table: a CONTAINS over every search field, OR'd.
 *  Optional [matches] equality criteria for forward-relationship links, ANDed. */
data class RecordSearch(val text: String = "", val searchFields: List<String> = emptyList(), val matches: Map<String, JsonElement> = emptyMap()) {
    /** The QQQ filter JSON body this maps to. Throws if a match has a blank field name
     *  or a non-primitive/null value, or if there is search text but the search fields
     *  are empty or contain a blank name. */
    @Throws(JSONException::class)
    fun filter(): JSONObject {
        val criteria = JSONArray()
        matches.forEach { (fieldName, value) ->
            require(fieldName.isNotBlank() && value is JsonPrimitive && value != JsonNull)
            // JsonPrimitive prints as a JSON literal, so a string "ab" becomes ["ab"] and a number
            // 5 becomes [5], keeping its type.
            criteria.put(JSONObject().put("fieldName", fieldName).put("operator", "EQUALS").put("values", JSONArray("[${value}]")))
        }
        val root = JSONObject().put("booleanOperator", "AND").put("criteria", criteria)
        // Blank text adds no subfilter; with no matches either, criteria stay empty.
        if (text.isNotBlank()) {
            require(searchFields.isNotEmpty() && searchFields.all { it.isNotBlank() })
            val searchCriteria = JSONArray()
            searchFields.forEach { fieldName ->
                searchCriteria.put(
                    JSONObject().put("fieldName", fieldName).put("operator", "CONTAINS").put("values", JSONArray().put(text))
                )
            }
            // The OR group is ANDed with the matches, e.g. id=5 AND (name CONTAINS t OR code
            // CONTAINS t).
            root.put("subFilters", JSONArray().put(JSONObject().put("booleanOperator", "OR").put("criteria", searchCriteria)))
        }
        return root
    }
}
