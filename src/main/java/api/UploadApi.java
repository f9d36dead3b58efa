/*
 * Covers the upload side of the API: creating an upload link, listing the files of a private batch
 * and updating a batch. createUpload posts the link request and, after a solved captcha, calls
 * itself again with the token set. uploadBatch chains requests: it first lists the batch files
 * through ListResultCallback with privacyCallback as the next step, which sends a PATCH with the
 * request's JSON. BatchUploadCallback then lists the files again so that BatchListCallback can
 * hand back the PATCH response together with that list.
 */
package api;

import android.content.Context;
import android.net.Uri;

import callbacks.JsonCallback;
import callbacks.ResultCallback;
import callbacks.UploadUrlCallback;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.gallator.app.utils.prefs.PrefsUtils;
import app.http.JsonApiRequest;
import app.log.Logger;
import app.api.model.ApiException;
import app.api.model.EmptyResponse;
import app.api.model.FileDetails;
import app.api.model.FolderInfo;
import requests.UploadRequest;
import api.request.UrlDownloadRequest;
import text.StringUtils;
import util.ResultPair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadApi extends CaptchaAwareApi {
    public UploadApi(ApiConfig apiConfig) {
        super(apiConfig);
    }

    public void createUpload(final UploadRequest request, final UploadUrlCallback callback) {
        // config must be a ContextApi; any other ApiConfig makes this cast throw
        // ClassCastException.
        Context context = ((ContextApi) config).context;
        // The preference can force the server to demand a captcha for the upload
        if (PrefsUtils.getBoolean(context, "Gallator_enforceUploadCaptcha", false)) {
            // Inside this branch the preference is true, so forceCaptcha becomes true; when it is
            // false the request keeps whatever forceCaptcha it already had.
            request.forceCaptcha = PrefsUtils.getBoolean(((ContextApi) config).context, "Gallator_enforceUploadCaptcha", false);
        }
        final JsonApiRequest co = newRequest("upload_url", new JsonCallback() {
            @Override
            public void onSuccess(HttpRequestBase request, Object json, int requestId, HttpResponse response) {
                JSONObject jResult = (JSONObject) json;

                // A null reply or an empty upload_url is reported as code 609; privateSlug may
                // still be empty on success.
                boolean good = true;
                String uploadUrl = null;
                String privateSlug = null;
                if (jResult != null) {
                    uploadUrl = jResult.optString("upload_url");
                    privateSlug = jResult.optString("private_slug");
                    jResult.optString("valid_until");
                    jResult.optString("validity_interval");
                    if (StringUtils.isEmpty(uploadUrl)) {
                        good = false;
                    }
                } else {
                    good = false;
                }
                if (good) {
                    if (callback != null) {
                        callback.onSuccess(uploadUrl, privateSlug);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(requestId, ApiException.fromCode(609));
                    }
                }
            }

            @Override
            public void onFailure(int requestId, Object error) {
                ApiException e = (ApiException) error;
                if (callback != null) {
                    callback.onFailure(requestId, e);
                }
            }

            @Override
            public void onCaptchaSolved(String str) {
                // The token is stored on the same request and createUpload runs again, so the new
                // body carries captcha_token and a fresh request and callback wrapper are built.
                request.captchaToken = str;
                createUpload(request, callback);
            }
        });

        co.method = "POST";
        co.contentType = "application/json";
        // The fixed path segment is URI-encoded only when the request encodes params; for "link"
        // both branches give the same text.
        co.encodedPath = co.encodeParams ? Uri.encode("link") : "link";
        JSONObject body = new JSONObject();
        try {
            body.putOpt("realm", request.realm);
            body.putOpt("user_login", request.userLogin);
            // putOpt with a null value leaves the key out of the body, so private_slug is never
            // sent and a null realm, login or captcha token is dropped as well.
            body.putOpt("private_slug", null);
            body.putOpt("captcha_token", request.captchaToken);
            body.putOpt("force_captcha", request.forceCaptcha);
        } catch (Exception e) {
            Logger.log(e);
        }
        co.setBody(body);
        co.executeAsync();
    }

    public void listFiles(final String str, final ResultCallback<List<FileDetails>> listener) {
        JsonApiRequest request = newRequest("upload_batch_url_v8", new JsonCallback() {
            @Override
            public void onSuccess(HttpRequestBase request, Object json, int requestId, HttpResponse response) {
                JSONObject jsonObject2 = (JSONObject) json;
                // A null reply or a missing items array gives an empty list, which is still
                // delivered through onSuccess.
                JSONArray optJSONArray = jsonObject2 != null ? jsonObject2.optJSONArray("items") : null;
                ArrayList arrayList = new ArrayList();
                if (optJSONArray != null && optJSONArray.length() > 0) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                        if (optJSONObject != null) {
                            JSONObject optJSONObject2 = optJSONObject.optJSONObject("file");
                            FileDetails fileDetails = new FileDetails();
                            // Entries that are not objects, or whose file object fails to parse,
                            // are skipped, so the list can be shorter than items.
                            if (fileDetails.parseFromJson(optJSONObject2)) {
                                String optString = optJSONObject.optString("batch_file_id");
                                // The key joins batch slug and batch file id; for example slug
                                // "ab12" and id "7" give "ab12:7", and a missing id gives "ab12:".
                                fileDetails.batchFileKey = String.format("%s:%s", str, optString);
                                arrayList.add(fileDetails);
                            }
                        }
                    }
                }
                
                if (listener != null) {
                    listener.onSuccess(arrayList, requestId);
                }
            }

            @Override
            public void onFailure(int requestId, Object o) {
                ApiException apiException = (ApiException) o;
                if (listener != null) {
                    listener.onFailure(null, apiException);
                }
            }
        });
        request.method = "GET";
        request.encodeParams = false;
        request.setPath(String.format("private/%s/file-list", str));
        request.executeAsync();
    }

    public void uploadBatch(final UrlDownloadRequest request, FolderInfo folderInfo, final String discriminator, final ResultCallback<ResultPair<EmptyResponse, List<FileDetails>>> callback) {
        // The owner login must be set before toJson serializes the request below.
        request.deviceId = getUser().login;
        String str = request.fileSlug;
        ResultCallback privacyCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object json, int requestId) {
                List list = (List) json;
                int i = -1;

                // Map the share type to the privacy value sent with the batch
                switch (discriminator) {
                    case "public_file":
                        i = 0;
                        break;
                    case "with_link":
                        i = 1;
                        break;
                    case "private_file":
                        i = 2;
                        break;
                }
                // Trace: public_file gives 0 and "public", with_link gives 1 and "link", and
                // private_file (2) or any other discriminator (-1) gives "private".
                request.privacy = i != 0 ? i != 1 ? "private" : "link" : "public";

                BatchUploadCallback batchCallback = new BatchUploadCallback(UploadApi.this, request, callback);
                try {
                    JsonApiRequest co = newRequest("upload_batch_url_v7", new ShareLinkResponseHandler(UploadApi.this, batchCallback));
                    co.method = "PATCH";
                    co.contentType = "application/json";
                    co.encodeParams = false;
                    co.setPath(String.format("private/%s", request.fileSlug));
                    co.setBody(request.toJson());
                    co.executeAsync();
                } catch (Exception e) {
                    // Any exception while building or starting the PATCH becomes code 605 with the
                    // exception message, delivered through batchCallback, which forwards it to
                    // callback.
                    batchCallback.onFailure(null, ApiException.create(605, e.getMessage()));
                }
            }

            @Override
            public void onFailure(Object json, ApiException error) {
                if (callback != null) {
                    callback.onFailure(null, error);
                }
            }
        };
        // The listing is the first request sent; the PATCH is built only when privacyCallback's
        // onSuccess runs.
        listFiles(str, new ListResultCallback(this, folderInfo, discriminator, privacyCallback));
    }
}
