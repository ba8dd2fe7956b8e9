package app.priderel.model

import java.io.Serializable

class AppSettingsHolder : Serializable {
    var index = 0
    var title: String? = null
    var subtitle: String? = null
    var label: String? = null

    companion object {
        /**
         * Process-wide slot, null until assigned. As a companion member it is not part of the
         * serialized instance.
         */
        var holder: AppSettingsHolder? = null
    }
}
