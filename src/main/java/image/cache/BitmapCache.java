/*
 * In-memory image cache that holds bitmaps through weak references, so the garbage collector may
 * reclaim any bitmap no longer held elsewhere.
 */
package image.cache;

import android.graphics.Bitmap;

import image.ImageCache;


import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BitmapCache implements ImageCache {
   public final Map<String, Reference<Bitmap>> cache;

   public BitmapCache() {
      this.cache = Collections.synchronizedMap(new HashMap<>());
   }

   @Override
   public Bitmap get(String key) {
      Reference<Bitmap> reference = this.cache.get(key);
      // A key can remain after its bitmap is collected; get then returns null just as for an
      // absent key.
      return reference != null ? reference.get() : null;
   }

   @Override
   public boolean put(String key, Bitmap bitmap) {
      this.cache.put(key, new WeakReference<>(bitmap));
      return true;
   }

   @Override
   public Collection keys() {
      // Iterating a synchronized map's key set needs the map's own lock; the copy lets callers
      // iterate without holding it.
      synchronized(this.cache) {
         return new HashSet<>(this.cache.keySet());
      }
   }

   @Override
   public Bitmap remove(String key) {
      Reference<Bitmap> reference = this.cache.remove(key);
      Bitmap bitmap;
      if (reference == null) {
         bitmap = null;
      } else {
         bitmap = reference.get();
      }

      return bitmap;
   }
}
