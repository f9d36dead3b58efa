/*
 * Serialises a list of slugs as a single slugs array; both type branches produce the same body and
 * differ only in which exceptions they catch and how they report them.
 */
package api.request;

import app.events.BaseNode;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlugListRequest extends BaseNode {
   public final int type;

   /**
    * Callers add slugs to this list before toJson; an empty list yields an empty slugs array, not
    * an omitted key.
    */
   public final List<String> slugs;

   public SlugListRequest(int type) {
      super(9);
      this.slugs = new ArrayList<>();
      this.type = type;
   }

   /**
    * Both branches return the same live list, so changes made through it show up in toJson.
    */
   public List getSlugs() {
      switch(this.type) {
      case 0:
         return this.slugs;
      default:
         return this.slugs;
      }
   }

   public JSONObject toJson() {
      switch(this.type) {
      case 0: {
         JSONObject json = new JSONObject();

         try {
            JSONArray slugArray = new JSONArray();
            for (String slug : this.slugs) {
               slugArray.put(slug);
            }

            json.putOpt("slugs", slugArray);
         } catch (Exception e) {
            Logger.exception(e);
         }

         return json;
      }
      default: {
         JSONArray slugArray = new JSONArray();
         for (String slug : this.slugs) {
            slugArray.put(slug);
         }

         JSONObject json = new JSONObject();

         try {
            json.putOpt("slugs", slugArray);
         } catch (JSONException e) {
            // Only JSONException is caught here, so other failures propagate, whereas the type 0
            // branch catches any Exception.
            e.printStackTrace();
         }

         return json;
      }
      }
   }
}
