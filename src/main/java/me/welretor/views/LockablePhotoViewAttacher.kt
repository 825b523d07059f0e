/*
 * Extends PhotoViewAttacher with a lock flag: while locked, update() and onLayoutChange() skip
 * their superclass handling, so neither layout changes nor update calls reach the attacher's own
 * logic.
 */
package me.welretor.views

import android.view.View
import android.widget.ImageView
import com.github.chrisbanes.photoview.PhotoViewAttacher

class LockablePhotoViewAttacher(
    imageView: ImageView
) : PhotoViewAttacher(imageView) {
    private var locked = false

    /**
     * Unlocking does not replay skipped work; nothing runs again until a later update() or layout
     * change.
     */
    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    /**
     * While locked, super.update() is skipped.
     */
    override fun update() {
        if (!locked) {
            super.update()
        }
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (!locked)
            super.onLayoutChange(
                v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom
            )
    }
}
