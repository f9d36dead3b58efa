/*
 * Backs RandomSource with a subclass-supplied Random, returning its nextInt() for each draw.
 */
package random;

import java.util.Random;

public abstract class RandomIntSource extends RandomSource {
   public abstract Random random();

   @Override
   public int nextRandomInt() {
      return this.random().nextInt();
   }
}
