// Stand-in for UMP's UserMessagingPlatform: the process's consent information; no consent form is required unless a
// test's own call says so, and then the user closes the form without consenting.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;
    static boolean consentRequired;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) consentInformation = new ConsentInformation();
        return consentInformation;
    }

    /** Set by a test: the next info updates find consent required, and the form is closed without consent. */
    public static void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    /** The form (if required) is closed at once without consent; the listener is told without an error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
