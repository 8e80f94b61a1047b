/*
 * Watches edits to an EditText and handles each insertion according to the integer that
 * f_2.c().e() returns. With 1, it passes the inserted range and the length bounds to f_2.c().s.
 * With 0 or 3, it passes a lazily created EditTextInitCallback to f_2.c().t. That callback holds
 * the EditText only weakly, and its b() calls refreshSpans with 1. refreshSpans sends the whole
 * editable through f_2.c().p and then restores the cursor selection. When the enabled flag
 * changes, setEnabled passes any existing callback to f_2.c().u and, on re-enable, calls
 * refreshSpans with the current e() value.
 */
package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.f_2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
    private final EditText editText;
    private final boolean useSystemDefault;
    private f_2.f_3 spanWatcher;
    private boolean enabled;
    /**
     * No method here changes these bounds, so every processed insertion hands MAX_VALUE and 0 to
     * f_2.c().s.
     */
    private int maxLength = Integer.MAX_VALUE;
    private int minLength = 0;

    EmojiTextWatcher(EditText editText, boolean useSystemDefault) {
        this.editText = editText;
        this.useSystemDefault = useSystemDefault;
        this.enabled = true;
    }

    /**
     * Creates the callback on first use, so repeated t() calls and the later u() call in
     * setEnabled all receive the same instance.
     */
    private f_2.f_3 getSpanWatcher() {
        if (this.spanWatcher == null) {
            this.spanWatcher = new EmojiTextWatcher.EditTextInitCallback(this.editText);
        }

        return this.spanWatcher;
    }

    /**
     * Acts only when loadState is exactly 1 and the view is non-null and attached. The null check
     * matters because the callback passes a weak-reference result. The selection is read before
     * p(editable) runs and is reapplied after it.
     */
    static void refreshSpans(EditText editText, int loadState) {
        if (loadState == 1) {
            if (editText != null && editText.isAttachedToWindow()) {
                Editable editable = editText.getEditableText();
                int selectionStart = Selection.getSelectionStart(editable);
                int selectionEnd = Selection.getSelectionEnd(editable);

                f_2.c().p(editable);

                EmojiSelectionHelper.updateSelection(editable, selectionStart, selectionEnd);
            }
        }
    }

    /**
     * Example: enabled=true and useSystemDefault=true give false whatever f_2.i() returns;
     * enabled=false always gives true.
     */
    private boolean shouldSkipEmojis() {
        return !this.enabled || !this.useSystemDefault && !f_2.i();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Does nothing when the flag is unchanged. Enabling refreshes at once only if e() returns 1,
     * because refreshSpans ignores every other value.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            if (this.spanWatcher != null) {
                f_2.c().u(this.spanWatcher);
            }

            this.enabled = enabled;
            if (enabled) {
                refreshSpans(this.editText, f_2.c().e());
            }
        }
    }

    /**
     * Skips layout-editor previews, disabled states, non-Spannable text and shrinking edits.
     * Typing one character (before=0, count=1) is processed, but deleting one (before=1, count=0)
     * is not. For value 1, start=5 and count=2 pass the range 5..7. Values 0 and 3 go to t(). Any
     * other value does nothing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.editText.isInEditMode()) {
            if (!this.shouldSkipEmojis() && before <= count) {
                if (s instanceof Spannable) {
                    int emojiReplaceStrategy = f_2.c().e();
                    if (emojiReplaceStrategy != 0) {
                        if (emojiReplaceStrategy != 1) {
                            if (emojiReplaceStrategy == 3) {
                                f_2.c().t(this.getSpanWatcher());
                            }
                        } else {
                            Spannable spannable = (Spannable)s;
                            f_2.c().s(spannable, start, start + count, this.maxLength, this.minLength);
                        }

                    } else {
                        f_2.c().t(this.getSpanWatcher());
                    }
                }
            }
        }
    }

    // Holds the EditText weakly and refreshes its spans once emoji data has loaded.
    private static class EditTextInitCallback extends f_2.f_3 {
        private final Reference editTextRef;

        EditTextInitCallback(EditText editText) {
            editTextRef = new WeakReference<>(editText);
        }

        /**
         * super.b() runs first; the hard-coded 1 lets refreshSpans pass its loadState check
         * whenever the EditText is still reachable and attached.
         */
        @Override
        public void b() {
            super.b();
            EmojiTextWatcher.refreshSpans((EditText) editTextRef.get(), 1);
        }
    }
}
