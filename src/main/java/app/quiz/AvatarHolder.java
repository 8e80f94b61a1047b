/*
 * Mutable holder that pairs an ImageView with an int resource id; it only stores and returns the
 * two values, which start as null and 0.
 */
package app.quiz;

import android.widget.ImageView;

public final class AvatarHolder {

    private ImageView avatar;
    private int resourceId;

    public final ImageView getAvatar() {
        return this.avatar;
    }

    public final int getResourceId() {
        return this.resourceId;
    }

    public final void setAvatar(final ImageView avatar) {
        this.avatar = avatar;
    }

    public final void setResourceId(final int resourceId) {
        this.resourceId = resourceId;
    }
}
