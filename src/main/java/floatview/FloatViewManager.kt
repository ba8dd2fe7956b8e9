/*
 * Filled only by FloatView.show and emptied by hide. Registering a second window for an id hides
 * the first, and its listeners hear onClosed.
 */
package floatview

import android.content.Context

/**
 * The floating windows by id: 0 the LED text, 1 the text scroll, 2 the hand-drawn art, 3 the clock.
 * getView finds a window only while it shows.
 */
class FloatViewManager {
    companion object {
        private val views = HashMap<Int, FloatView>()

        fun getView(id: Int): FloatView? = views[id]

        /** A new window for the id; it joins the manager when shown. */
        fun createView(id: Int, context: Context): FloatView = FloatView(id, context)

        internal fun register(view: FloatView) {
            val old = views[view.id]
            if (old != null && old !== view) old.hide()
            views[view.id] = view
        }

        internal fun unregister(view: FloatView) {
            // Only this very view's entry is removed, so a window already replaced under its id
            // cannot drop the newer one.
            if (views[view.id] === view) views.remove(view.id)
        }
    }
}
