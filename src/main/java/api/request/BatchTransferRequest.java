package api.request;

import java.util.ArrayList;

public class BatchTransferRequest {
   public Object items;
   
   public int size;
   public int mask;
   public int index;

   // list metadata that BaseResponse reads
   public String runAt;
   public int offset;
   public int limit;
   public int itemsCount;
   
   public BatchTransferRequest(int kind) {
      if (kind != 1) {
         return;
      }

      this.items = new int['\n'];
   }

   // Constructor for ArrayList case
   public BatchTransferRequest(ArrayList list) {
      this.items = list;
      this.mask = 0;
      this.size = list.size();
   }

   /**
    * Gets value at specified index from items
    */
   public int get(int position) {
      return ((int[])this.items)[position];
   }

   /**
    * Checks if more items are available for processing
    */
   public boolean hasNext() {
      return this.index < this.size;
   }

   /**
    * Checks if a specific bit is set in the mask
    */
   public boolean isSet(int bit) {
      return (1 << bit & this.mask) != 0;
   }

   /**
    * Gets the next item in the collection, or null when the index is out of range
    */
   public io.sentry.android.core.internal.threaddump.Line next() {
      int current = this.index;
      if (current < this.mask || current >= this.size) {
         return null;
      }

      ArrayList list = (ArrayList)this.items;
      this.index = current + 1;

      return (io.sentry.android.core.internal.threaddump.Line)list.get(current);
   }

   /**
    * Sets a value at the specified position with additional parameters
    */
   public BatchTransferRequest set(int position, int param1, int param2) {
      Object values = this.items;
      if (position >= ((int[])values).length) {
         return this;
      }

      int bit = 1 << position;
      this.mask |= bit;

      if ((param1 & 1) != 0) {
         this.size |= bit;
      } else {
         this.size = this.size & ~bit;
      }

      if ((param1 & 2) != 0) {
         this.index |= bit;
      } else {
         this.index = this.index & ~bit;
      }

      ((int[])values)[position] = param2;
      return this;
   }
}
