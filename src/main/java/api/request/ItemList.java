/*
 * Builds one of two JSON bodies by type: type 0 sends success and error URLs, and any other type
 * sends a slug list with a parent folder slug.
 */
package api.request;

import app.events.BaseNode;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemList extends BaseNode {
   public final int type;
   // Holds the error URL for type 0 and the list of slugs otherwise.
   public Object items;
   public String url;

   public ItemList(int type) {
      super(9);
      this.type = type;
      // A type 0 caller must assign a String here; otherwise the cast in toJson throws, the
      // exception is logged and error_url is missing from the result.
      this.items = new ArrayList<>();
   }

   public JSONObject toJson() {
      switch(this.type) {
      case 0: {
         JSONObject json = new JSONObject();

         try {
            json.putOpt("success_url", this.url);
            json.putOpt("error_url", (String)this.items);
         } catch (Exception e) {
            Logger.exception(e);
         }

         return json;
      }
      default: {
         JSONObject json = new JSONObject();

         try {
            JSONArray slugArray = new JSONArray();
            for (String slug : (List<String>)this.items) {
               slugArray.put(slug);
            }

            json.putOpt("slugs", slugArray);
            json.putOpt("parent_folder_slug", this.url);
         } catch (Exception e) {
            Logger.exception(e);
         }

         return json;
      }
      }
   }
}
