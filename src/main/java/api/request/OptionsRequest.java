/*
 * Plain holder of a label, value, extra text and an enabled flag.
 */
package api.request;

import app.events.BaseNode;

public class OptionsRequest extends BaseNode {
   public String label;
   public String value;
   public String extra;
   public boolean enabled;

   public OptionsRequest() {
      super(9);
   }
}
