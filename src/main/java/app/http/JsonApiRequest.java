/*
 * A request whose response body can be parsed as JSON before it reaches the callback. The Context
 * constructor treats its string as an entry-point name looked up in AppConfig.serverEndpoints and
 * keeps mode 0, so payloads pass through unchanged. The Activity constructor uses the string as
 * the URL and sets mode 1, so deliverResponse tokenizes the payload first.
 */
package app.http;

import android.app.Activity;
import android.content.Context;

import app.callback.RequestCallback;
import app.log.Logger;
import app.session.AppConfig;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import org.json.JSONException;
import org.json.JSONTokener;

public class JsonApiRequest extends AndroidHttpApi {

    // 1: the response body is parsed as JSON before delivery, otherwise it is passed on as is
    public final int mode;

    /**
     * Returns null for an unknown name, and processRequest reports that as failure code 1.
     */
    private static String resolveEntryUrl(String urlEntry) {
        String resolvedUrl;

        resolvedUrl = AppConfig.serverEndpoints.entries.get(urlEntry);
        if (resolvedUrl == null) {
            Logger.error("CloudShare", "Fatal error: entry point " + urlEntry + " not found");
            return null;
        }
        return AppConfig.getApiServerUrl() + resolvedUrl;
    }

    // resolves the entry point name to the full server URL
    public JsonApiRequest(String urlOrEntryPoint, Context context, RequestCallback callback) {
        super(resolveEntryUrl(urlOrEntryPoint), context, callback);
        this.mode = 0;
    }

    /**
     * Chosen whenever the argument's static type is Activity, even though an Activity is also a
     * Context. Such callers get no entry-point lookup, and JSON parsing is turned on.
     */
    public JsonApiRequest(String urlOrEntryPoint, Activity activity, RequestCallback callback) {
        super(urlOrEntryPoint, activity, callback);
        this.mode = 1;
    }

    @Override
    public void deliverResponse(HttpRequestBase requestBase, Object payload, int responseCode, HttpResponse response) {
        RequestCallback callback;

        switch (mode) {
            case 1:
                try {
                    // A null payload throws NullPointerException, which is logged and
                    // reported to the callback as error -1.
                    JSONTokener jsonTokener = new JSONTokener(payload.toString());
                    // nextValue yields a JSONObject, JSONArray, String, Number, Boolean or
                    // JSONObject.NULL, so callbacks must check the type. Text with nothing to
                    // parse throws JSONException.
                    Object json = jsonTokener.nextValue();

                    callback = this.callback;

                    if (callback != null) {
                        callback.onResponse(requestBase, json, responseCode, response);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Logger.error("CloudShare", "Unable parse JSON \"" + payload + "\"" + ex.toString());
                    // Parse failures reach the callback's onError as code -1, with
                    // ApiException.parse applied to null.
                    deliverErrorMessage(-1, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error("CloudShare", "Unidentified exception with response: \"" + payload + "\"" + ex.toString());
                    deliverErrorMessage(-1, null);
                }
                return;
            default:
                callback = this.callback;

                if (callback != null) {
                    callback.onResponse(requestBase, payload, responseCode, response);
                }
        }
    }

}
