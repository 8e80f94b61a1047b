/*
 * Fade-out callback used by cancelStreakBlobs: when invoked it takes the BlobMover held in the
 * Ref.ObjectRef and stops it, ignoring its argument and returning Unit.
 */
package app.quiz.ui2;

import app.quiz.BlobMover;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class StreakCancelAction extends Lambda implements Function1 {

    final Ref.ObjectRef ref;

    public final void clearStreakBlob(Object obj) {

        BlobMover blobMover = (BlobMover) ref.element;
        blobMover.stop();
    }

    @Override
    public Object invoke(Object obj) {
        clearStreakBlob(obj);
        return Unit.INSTANCE;
    }

    StreakCancelAction(Ref.ObjectRef obj) {
        super(1);
        ref = obj;
    }

}
