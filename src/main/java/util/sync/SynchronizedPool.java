/*
 * Makes a QuizStore pool thread-safe by running acquire and release under one private lock, so
 * calls from different threads cannot interleave.
 */
package util.sync;

public class SynchronizedPool extends QuizStore {
   private final Object lock = new Object();

   public SynchronizedPool(int maxPoolSize) {
      super(maxPoolSize);
   }

   @Override
   public boolean release(Object instance) {
      synchronized(this.lock) {
         return super.release(instance);
      }
   }

   @Override
   public Object acquire() {
      synchronized(this.lock) {
         return super.acquire();
      }
   }
}
