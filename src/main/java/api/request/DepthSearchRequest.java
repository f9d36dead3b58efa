/*
 * Adds sort, an optional depth and the search query to the paging parameters from Request.
 */
package api.request;

import java.util.Map;

public class DepthSearchRequest extends Request {
   public String owner;
   public int depth;
   public String sortBy = "name";
   public String searchQuery;

   @Override
   public Map<String, Object> toParams() {
      Map<String, Object> params = super.toParams();
      params.put("sort", this.sortBy);
      // Depth goes out as a string and only when positive; zero or negative leaves it out.
      if (this.depth > 0) {
         params.put("depth", String.valueOf(this.depth));
      }

      params.put("search_query", this.searchQuery);
      return params;
   }
}
