/*
 * Builds the JSON body for a file request keyed by a fixed type; subclasses such as
 * DownloadRequest add their own fields to the type 0 body.
 */
package api.request;

import app.events.BaseNode;

import app.log.Logger;

import org.json.JSONObject;

public class UrlDownloadRequest extends BaseNode {
   public final int type;
   public String fileSlug;
   public String userLogin;

   public String deviceId;
   public String status;
   public String password;
   public String privacy;

   public UrlDownloadRequest(int type) {
      super(9);
      this.type = type;
   }

   // For types other than 0 the privacy, status and device id fields carry privacy, status and owner login.
   public JSONObject toJson() {
      switch(this.type) {
      case 0: {
         // Type 0 sends user login, file slug and device id, each left out when null.
         JSONObject json = new JSONObject();

         try {
            json.putOpt("user_login", this.userLogin);
            json.putOpt("file_slug", this.fileSlug);
            json.putOpt("device_id", this.deviceId);
         } catch (Exception e) {
            Logger.exception(e);
         }

         return json;
      }
      default: {
         JSONObject json = new JSONObject();

         try {
            json.putOpt("privacy", this.privacy);
            json.putOpt("status", this.status);
            json.putOpt("owner_login", this.deviceId);
         } catch (Exception e) {
            // This branch prints the stack trace instead of using Logger, and still returns the
            // partly filled object.
            e.printStackTrace();
         }

         return json;
      }
      }
   }
}
