/*
 * Callback given to a fade-out that stops the captured BlobMover when the fade ends; the argument
 * is ignored and Unit is returned.
 */
package app.quiz.ui2;

import app.quiz.BlobMover;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BlobRemover extends Lambda implements Function1 {
    final BlobMover blob;

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        onFadeOutEnd(obj);
        return Unit.INSTANCE;
    }

    BlobRemover(BlobMover blob) {
        super(1);
        this.blob = blob;
    }

    public final void onFadeOutEnd(Object result) {
        this.blob.stop();
    }
}
