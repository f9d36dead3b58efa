/*
 * Base for paged list requests, turning offset and limit into an ordered parameter map that
 * subclasses extend.
 */
package api.request;

import app.events.BaseNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request extends BaseNode {
   public int offset = 0;
   /**
    * Defaults to the first page of 50 items.
    */
   public int limit = 50;

   public Map<String, Object> toParams() {
      Map<String, Object> params = new LinkedHashMap<>();
      params.put("offset", this.offset);
      params.put("limit", this.limit);
      return params;
   }

   public Request(Request other) {
      super(9);
      this.offset = other.offset;
      this.limit = other.limit;
   }

   public Request() {
      super(9);
   }
}
