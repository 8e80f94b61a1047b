/*
 * Creates bare Button and TextView instances bound to the stored Activity. Each call returns a new
 * view with no layout parameters, text or styling, and none is added to the stored container.
 */
package app.scores;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ButtonFactory {
    private final Activity activity;
    private final ConstraintLayout container;

    public ButtonFactory(Activity act, ConstraintLayout container) {
        this.activity = act;
        this.container = container;
    }

    /**
     * The three button methods build identical views, so any difference between primary, secondary
     * and tertiary must be applied by the caller.
     */
    public final Button createPrimaryButton() {
        return new Button(activity);
    }

    public final Button createSecondaryButton() {
        return new Button(activity);
    }

    public final Button createTertiaryButton() {
        return new Button(activity);
    }

    public final TextView createLabel() {
        return new TextView(activity);
    }

    public final TextView createValueLabel() {
        return new TextView(activity);
    }
}
