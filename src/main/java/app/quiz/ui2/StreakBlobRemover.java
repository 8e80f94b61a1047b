/*
 * Fade-out callback that stops the BlobMover held in an ObjectRef, reading the element when
 * invoked; cancelStreakBlobs creates one ref per blob so each callback stops its own.
 */
package app.quiz.ui2;

import app.quiz.BlobMover;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class StreakBlobRemover extends Lambda implements Function1 {
    final Ref.ObjectRef<BlobMover> blob;

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        onFadeOutEnd(obj);
        return Unit.INSTANCE;
    }

    StreakBlobRemover(Ref.ObjectRef<BlobMover> blob) {
        super(1);
        this.blob = blob;
    }

    public final void onFadeOutEnd(Object result) {
        ((BlobMover) this.blob.element).stop();
    }
}
