/*
 * Abstract int source with a platform-chosen DEFAULT; the serializable SerializedRandomSource,
 * exposed as EMPTY, keeps no state and forwards every draw to DEFAULT.
 */
package random;

import java.io.Serializable;

import markers.ConstructorMarker;
import platform.PlatformProvider;

public abstract class RandomSource {
   /**
    * EMPTY reads DEFAULT only when drawing, so being built first does not matter once the class is
    * initialized.
    */
   public static final SerializedRandomSource EMPTY = new SerializedRandomSource(null);
   public static final RandomSource DEFAULT = PlatformProvider.INSTANCE.defaultRandom();

   public abstract int nextRandomInt();

   public static final class SerializedRandomSource extends RandomSource implements Serializable {
      // the marker argument is not used
      public SerializedRandomSource(ConstructorMarker marker) {
      }

      @Override
      public int nextRandomInt() {
         return RandomSource.DEFAULT.nextRandomInt();
      }
   }
}
