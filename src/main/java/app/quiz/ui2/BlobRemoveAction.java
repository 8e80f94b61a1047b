/*
 * Fade-out callback used by removeLastBlob: when invoked it stops the captured BlobMover, ignores
 * its argument and returns Unit.
 */
package app.quiz.ui2;

import app.quiz.BlobMover;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BlobRemoveAction extends Lambda implements Function1 {

    final BlobMover blob;

    public final void removeBlob(Object obj) {

        blob.stop();
    }

    @Override
    public Object invoke(Object obj) {
        removeBlob(obj);
        return Unit.INSTANCE;
    }

    BlobRemoveAction(BlobMover blobMover) {
        super(1);
        blob = blobMover;
    }

}
