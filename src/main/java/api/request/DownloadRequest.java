/*
 * Adds a captcha token to the type 0 download body of user login, file slug and device id; a null
 * token is left out.
 */
package api.request;

import app.log.Logger;

import org.json.JSONObject;

public class DownloadRequest extends UrlDownloadRequest {
   public String captchaToken;

   public DownloadRequest() {
      super(0);
   }

   @Override
   public JSONObject toJson() {
      JSONObject json = super.toJson();

      try {
         json.putOpt("captcha_token", this.captchaToken);
      } catch (Exception e) {
         Logger.exception(e);
      }

      return json;
   }
}
