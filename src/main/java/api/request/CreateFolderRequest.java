/*
 * Extends the folder-type account body of name, privacy and password with the parent folder slug;
 * putOpt leaves the parent folder slug out when it is null, and type 1 selects that folder branch
 * of AccountRequest.
 */
package api.request;

import app.log.Logger;

import org.json.JSONObject;

public class CreateFolderRequest extends AccountRequest {
   public String parentFolderSlug;

   public CreateFolderRequest() {
      super(1);
   }

   @Override
   public JSONObject toJson() {
      JSONObject json = super.toJson();

      try {
         json.putOpt("parent_folder_slug", this.parentFolderSlug);
      } catch (Exception e) {
         Logger.exception(e);
      }

      return json;
   }
}
