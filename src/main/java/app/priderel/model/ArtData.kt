/*
 * Serializable art record with id, image and thumbnail paths, name, and one shared selection.
 */
package app.priderel.model

import java.io.Serializable

class ArtData : Serializable {
    var id = 0
    var imagePath: String? = null
    var thumbnailPath: String? = null
    var name: String? = null

    companion object {
        var selected: ArtData? = null
    }
}
