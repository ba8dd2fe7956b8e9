/*
 * Each subclass carries the preferences file name FloatViewData uses for that view.
 */
package app.priderel.model

sealed class DataId(val name: String) {
    class LedDataId : DataId("ID_LED")
    class ClockDataId : DataId("ID_CLOCK")
    class TextDataId : DataId("ID_TEXT")
}
