/*
 * Builds the JSON body for an account request whose keys depend on a fixed type, with null fields
 * left out.
 */
package api.request;

import app.events.BaseNode;

import app.log.Logger;

import org.json.JSONObject;

public class AccountRequest extends BaseNode {
   public final int type;
   public String primary;
   public String secondary;
   public String tertiary;

   /**
    * The type is fixed at construction and picks which of the two key sets toJson writes.
    */
   public AccountRequest(int type) {
      super(9);
      this.type = type;
   }

   // Type 0 carries redirect URLs; any other type carries folder name, privacy and password.
   public JSONObject toJson() {
      switch(this.type) {
      case 0: {
         JSONObject json = new JSONObject();

         try {
            // putOpt skips null values, so unset fields are simply absent; any exception is logged
            // and the partly filled object is still returned.
            json.putOpt("success_url", this.primary);
            json.putOpt("cancel_url", this.secondary);
            json.putOpt("error_url", this.tertiary);
         } catch (Exception e) {
            Logger.exception(e);
         }

         return json;
      }
      default: {
         JSONObject json = new JSONObject();

         try {
            json.putOpt("name", this.primary);
            json.putOpt("privacy", this.secondary);
            json.putOpt("password", this.tertiary);
         } catch (Exception e) {
            Logger.exception(e);
         }

         return json;
      }
      }
   }
}
