/*
 * Adds the destination folder slug and privacy to the base slug and upload-token body, leaving out
 * nulls; the base's missing-slug exception still propagates.
 */
package api.request;

import app.log.Logger;

import org.json.JSONObject;

public class MoveRequest extends BaseDeleteRequest {
   public String folderSlug;
   public String privacy;

   @Override
   public JSONObject toJson() {
      JSONObject json = super.toJson();

      try {
         json.putOpt("folder_slug", this.folderSlug);
         json.putOpt("privacy", this.privacy);
      } catch (Exception e) {
         Logger.exception(e);
      }

      return json;
   }
}
