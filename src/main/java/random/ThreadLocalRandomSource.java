/*
 * RandomIntSource whose Random comes from a per-thread RandomThreadLocal, so threads never share
 * one instance; the fetched value is null-checked before the cast.
 */
package random;

import checks.Preconditions;

import java.util.Random;

public final class ThreadLocalRandomSource extends RandomIntSource {
   public final RandomThreadLocal storage = new RandomThreadLocal();

   @Override
   public Random random() {
      Object value = this.storage.get();
      Preconditions.checkNotNullValue(value, "implStorage.get()");
      return (Random)value;
   }
}
