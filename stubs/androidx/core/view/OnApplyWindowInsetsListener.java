// Stand-in for androidx.core's OnApplyWindowInsetsListener: receives a view's window insets as WindowInsetsCompat.
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
