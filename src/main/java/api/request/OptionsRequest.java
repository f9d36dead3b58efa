package api.request;

import app.http.BaseRequest;

public class OptionsRequest extends BaseRequest {
   public String label;
   public String value;
   public String extra;
   public boolean enabled;

   public OptionsRequest() {
      super(9);
   }
}
