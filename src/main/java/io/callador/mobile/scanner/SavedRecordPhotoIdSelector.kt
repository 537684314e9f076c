/*
 * Supplies each photo's id as its stable key in the list.
 */
package io.callador.mobile.scanner

/** Key of each photo row in the list. */
internal object SavedRecordPhotoIdSelector : (SavedRecordPhoto) -> Any {
   override fun invoke(photo: SavedRecordPhoto) = photo.id
}
