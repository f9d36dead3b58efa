/*
 * Base for requests that act on a set of items by slug, serialising optional upload tokens and the
 * slug list into one JSON body. When upload tokens are present they take precedence: their keys
 * become the slugs and the slugs list is ignored.
 */
package api.request;

import app.events.BaseNode;

import app.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseDeleteRequest extends BaseNode {
   public final List<String> slugs;
   /**
    * Maps slug to upload token; insertion order sets the slug order in the output.
    */
   public final Map<String, String> uploadTokens;

   public BaseDeleteRequest() {
      super(9);
      this.uploadTokens = new LinkedHashMap<>();
      this.slugs = new ArrayList<>();
   }

   public JSONObject toJson() {
      JSONObject json = new JSONObject();

      try {
         JSONObject tokens = new JSONObject();
         for (Map.Entry<String, String> entry : this.uploadTokens.entrySet()) {
            tokens.putOpt(entry.getKey(), entry.getValue());
         }

         if (tokens.length() > 0) {
            json.putOpt("upload_tokens", tokens);
         }

         // Slugs are taken from the upload token keys when any tokens are set.
         JSONArray slugArray = new JSONArray();
         // Example: tokens {a: t1} with slugs [b] gives upload_tokens {a: t1} and slugs [a].
         if (this.uploadTokens.size() > 0) {
            for (String slug : this.uploadTokens.keySet()) {
               slugArray.put(slug);
            }

            if (slugArray.length() <= 0) {
               return json;
            }
         } else {
            if (this.slugs.size() <= 0) {
               // Having neither tokens nor slugs is a caller error, rethrown below so the generic
               // catch does not swallow it.
               throw new IllegalStateException("slugsByUploadTokens or slugs must be set.");
            }

            for (String slug : this.slugs) {
               slugArray.put(slug);
            }

            if (slugArray.length() <= 0) {
               return json;
            }
         }

         json.putOpt("slugs", slugArray);
      } catch (IllegalStateException e) {
         throw e;
      } catch (Exception e) {
         Logger.exception(e);
      }

      return json;
   }
}
