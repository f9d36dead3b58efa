/*
 * Builds, signs and sends one HTTP request, then turns the outcome into a notifier Runnable that
 * reaches the callback through postRunnable. Callers set fields such as method, params, body and
 * path, then call executeAsync, whose thread runs processRequest. processRequest asks the subclass
 * for a client and a session token, assembles the URL, and adds auth, timestamp and checksum
 * headers. It then maps status codes and exceptions to SuccessNotifier, ResponseNotifier or
 * FailureNotifier. Two static fields are shared by every request: the clock offset used for
 * timestamps and the session-refresh flag.
 */
package app.http;

import android.net.Uri;

import app.api.model.ApiException;
import app.api.model.UserInfo;
import app.callback.RequestCallback;
import app.client.ApiClient;
import app.io.StreamUtils;
import app.log.Logger;
import app.session.AppConfig;
import text.StringUtils;
import app.ui.FileSizeFormatter;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPatch;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultRedirectStrategy;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public abstract class BaseRequest implements Runnable {
    public RequestCallback callback;
    public String encodedPath;
    public String body;
    public String contentType = null;
    /**
     * When false, a 401 is not treated as a session problem; it goes to the callback as a kind-2
     * error.
     */
    public boolean refreshOnUnauthorized = true;
    /**
     * With refreshOnUnauthorized set, true makes a 401 without a captcha token call
     * onSessionInvalid, and false sends the 401 body to the callback as a kind-1 error.
     */
    public boolean useSessionToken = true;
    public Map<String, Object> params = new HashMap<>();
    /**
     * Adds "/" after the URL unless it already ends with one; this comes before any path and
     * query.
     */
    public boolean appendSlash = true;
    public String url;
    public String method = "GET";
    /**
     * Shared by all requests and cleared by every response whatever its status. The value held
     * just before clearing is what onSessionInvalid receives, so once it is set, only the next
     * response can lead to a retry.
     */
    public static boolean sessionRefreshed = true;
    /**
     * Read by ConditionalRedirectStrategy; when false, 3xx responses come back to processRequest,
     * which reports their Location header.
     */
    public boolean followRedirects = true;
    /**
     * Set by processRequest to the request it sends; notifiers pass this same object to the
     * callback.
     */
    public HttpRequestBase request = null;
    /**
     * Server time from the last response's Date header minus local time, added to local time for
     * X-Timestamp. For example, server 1000 and local 990 give an offset of 10, so the next
     * timestamp is local time plus 10.
     */
    public static long clockOffset = 0;

    /**
     * A null object leaves any earlier body in place.
     */
    public void setBody(JSONObject body) {
        if (body != null) {
            this.body = body.toString();
        }
    }

    public BaseRequest(String url, RequestCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Formats as language-country, such as "en-US"; a locale without a country yields "en-".
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
    }

    public abstract void postRunnable(Runnable run);

    public abstract CloseableHttpClient createClient();

    public abstract UserInfo getSession();

    /**
     * This and the deliver and notify methods below do nothing when callback is null.
     */
    public void deliverResponse(HttpRequestBase requestBase, Object object, int i, HttpResponse response) {
        if (callback != null) {
            callback.onResponse(requestBase, object, i, response);
        }
    }

    public void deliverError(int code) {
        if (callback != null) {
            callback.onError(code, ApiException.fromCode(code));
        }
    }

    public void deliverErrorMessage(int code, String i) {
        if (callback != null) {
            // The message argument is parsed as the error body.
            callback.onError(code, ApiException.parse(i));
        }
    }

    public void notifyStarted(HttpRequestBase httpRequestBase) {
        if (callback != null) {
            callback.onRequestStarted(httpRequestBase);
        }
    }

    public abstract void onSessionInvalid(boolean sessionRefreshed, int statusCode, String url);

    public final String computeChecksum(String path, long timestamp) {
        if (path == null) return null;

        String checksum;
        String basePath = AppConfig.getApiServerUrl();
        basePath = basePath.substring(0, basePath.length() - 1);
        path = path.replace(basePath, "");

        StringBuffer sb = new StringBuffer(path);
        sb = sb.reverse();
        String strBefore = sb.toString();
        strBefore += "$" + timestamp + "$" + "<AUTH_TOKEN>" + "$" + "<CHECKSUM_SALT>";

        checksum = FileSizeFormatter.md5Hex(strBefore);

        return checksum;
    }

    public final String getLanguage2() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Runs synchronously on the calling thread. Each outcome, including exceptions, posts one
     * notifier, except the 401 session path, which hands over to onSessionInvalid.
     */
    public final void processRequest() {
        if (this.url == null) {
            Logger.error("CloudShare", "Failed to processRequest - url == null");
            // A JsonApiRequest with an unknown entry point arrives here with a null url; code 1
            // becomes deliverErrorMessage(-999, null).
            postRunnable(new FailureNotifier(this, 1));
            return;
        }

        CloseableHttpClient client = null;
        CloseableHttpResponse httpResponse = null;
        try {
            String user_token;
            client = createClient();
            String key;
            int currentNumberOfItem;
            // The session's name serves as the user token, both for the URL placeholder and for
            // the X-User-Token header.
            user_token = ((this.getSession() == null) ? null : this.getSession().getName());

            StringBuilder stringOfParams = new StringBuilder();

            String uri = this.url;

            // The ends-with check looks at the URL before the <user_token> placeholder is
            // replaced.
            if (this.appendSlash) {
                if (!uri.endsWith("/")) stringOfParams.append("/");
            }
            uri = uri.replace("<user_token>", (user_token == null) ? "" : user_token);

            if (this.encodedPath != null) stringOfParams.append(this.encodedPath);

            currentNumberOfItem = 0;
            // Params come out in HashMap iteration order, and entries with a null key or value are
            // skipped. The first emitted entry gets "?" and later ones "&". For example, {q: "a
            // b"} gives "?q=a+b", since URLEncoder encodes a space as "+".
            for (Map.Entry<String, Object> stringObjectEntry : this.params.entrySet()) {
                Map.Entry entry = (Map.Entry) stringObjectEntry;
                key = (String) entry.getKey();
                Object value = entry.getValue();
                if ((key != null) && (value != null)) {
                    // support multiple values with brackets
                    if (value instanceof List) {
                        List<?> entryValue = (List<?>) value;
                        // Empty lists and empty items are skipped; items are joined with "&",
                        // e.g. ids [1,2] gives "ids[]=1&ids[]=2".
                        if (entryValue.size() > 0) {
                            StringBuilder paramValuesBuilder = new StringBuilder();
                            for (Object valueObj : entryValue) {
                                // A null list item makes toString throw, and the request ends as
                                // failure code 3.
                                String strValue = valueObj.toString();
                                if (StringUtils.isEmpty(strValue)) continue;
                                if (paramValuesBuilder.length() > 0) paramValuesBuilder.append("&");
                                paramValuesBuilder.append(key).append("[]=").append(URLEncoder.encode(strValue, "UTF-8"));
                            }
                            if (paramValuesBuilder.length() > 0) {
                                if (currentNumberOfItem < params.size()) {
                                    stringOfParams.append((currentNumberOfItem == 0) ? "?" : "&");
                                }
                                stringOfParams.append(paramValuesBuilder);
                                ++currentNumberOfItem;
                            }
                        }

                    } else {
                        // support single value
                        if (currentNumberOfItem < params.size()) {
                            stringOfParams.append((currentNumberOfItem == 0) ? "?" : "&");
                        }
                        stringOfParams.append(key).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"));
                        ++currentNumberOfItem;
                    }
                }
            }
            // This local url, with its path and query, is what is sent, tracked and checksummed;
            // the field keeps the template.
            String url = uri + stringOfParams.toString();

            HttpRequestBase requestBase;

            // Matching is case-sensitive: any other method string, including lowercase names, is
            // sent as GET without a body.
            switch (this.method) {
                case "POST": {
                    HttpPost httpPost = new HttpPost(url);
                    requestBase = httpPost;
                    if (this.body != null) {
                        StringEntity entity = new StringEntity(this.body, "UTF-8");
                        if (this.contentType != null) {
                            entity.setContentType(this.contentType);
                        }
                        httpPost.setEntity(entity);
                    }
                    break;
                }
                case "PUT": {
                    HttpPut httpPut = new HttpPut(url);
                    requestBase = httpPut;
                    if (this.body != null) {
                        StringEntity entity = new StringEntity(this.body, "UTF-8");
                        if (this.contentType != null) {
                            entity.setContentType(this.contentType);
                        }
                        httpPut.setEntity(entity);
                    }
                    break;
                }
                case "PATCH": {
                    HttpPatch httpPatch = new HttpPatch(url);
                    requestBase = httpPatch;
                    if (this.body != null) {
                        StringEntity entity = new StringEntity(this.body, "UTF-8");
                        if (this.contentType != null) {
                            entity.setContentType(this.contentType);
                        }
                        httpPatch.setEntity(entity);
                    }
                    break;
                }
                case "DELETE": {
                    // Built as an entity-enclosing request so that a DELETE can carry a body, as
                    // POST, PUT and PATCH can.
                    HttpEntityEnclosingRequestBase httpDelete = new HttpEntityEnclosingRequestBase() {
                        @Override
                        public String getMethod() {
                            return "DELETE";
                        }
                    };
                    requestBase = httpDelete;
                    httpDelete.setURI(URI.create(url));
                    if (this.body != null) {
                        StringEntity entity = new StringEntity(this.body, "UTF-8");
                        if (this.contentType != null) {
                            entity.setContentType(this.contentType);
                        }
                        httpDelete.setEntity(entity);
                    }
                    break;
                }
                default:
                    requestBase = new HttpGet(url);
                    break;
            }

            this.request = requestBase;

            Logger.debug("CloudShare", "Started connection " + this.request.getURI() + " / " + this.request.getMethod());
            // Called directly, so onRequestStarted runs on the worker thread rather than through
            // postRunnable.
            this.notifyStarted(this.request);

            ApiClient.getInstance().trackRequest(url, this.request);

            long currentTimestamp = FileSizeFormatter.currentUnixTime() + clockOffset;

            this.request.addHeader("X-Auth-Token", "<AUTH_TOKEN>");
            if (!StringUtils.isEmpty(user_token)) {
                this.request.addHeader("X-User-Token", user_token);
            }
            this.request.addHeader("X-Timestamp", String.valueOf(currentTimestamp));
            // The checksum covers the full URL with its query and the same timestamp that is sent
            // in X-Timestamp.
            this.request.addHeader("X-Checksum", computeChecksum(url, currentTimestamp));
            if (this.contentType != null) {
                this.request.addHeader("Content-Type", contentType);
            }
            this.request.addHeader("Accept-Language", getLocale());
            this.request.addHeader("X-Accept-Language", getLanguage2());
            httpResponse = client.execute(this.request);
            StatusLine responseStatusLine = httpResponse.getStatusLine();

            int statusCode = responseStatusLine.getStatusCode();
            long serverDate = FileSizeFormatter.parseServerDate(httpResponse.getFirstHeader("Date"));
            // Captured before the shared flag is cleared, so onSessionInvalid learns whether a
            // refresh was allowed for this response.
            boolean originalSessionRefreshed = sessionRefreshed;
            if (sessionRefreshed) {
                sessionRefreshed = false;
            }
            // Recomputed on every response, whatever its status, so later requests sign with the
            // server's clock.
            clockOffset = serverDate - FileSizeFormatter.currentUnixTime();

            ApiClient.getInstance().trackResponse(url, httpResponse);

            Runnable responseNotifier;

            switch (statusCode) {

                case HttpStatus.SC_OK:

                case HttpStatus.SC_CREATED: {
                    // The body text goes to SuccessNotifier kind 0; a null string yields failure
                    // code 4, which is error -1.
                    HttpEntity httpEntity = httpResponse.getEntity();
                    key = EntityUtils.toString(httpEntity, "UTF-8");
                    if (key != null) {
                        FileSizeFormatter.logLong("CloudShare", key);
                        responseNotifier = new SuccessNotifier(this, key, statusCode, httpResponse, 0);
                    } else {
                        Logger.error("CloudShare", "Invalid input stream received!");
                        responseNotifier = new FailureNotifier(this, 4);
                    }
                    break;
                }

                case HttpStatus.SC_NO_CONTENT: {
                    // Kind 4 calls deliverResponse with a null payload and the raw response.
                    responseNotifier = new ResponseNotifier(this, statusCode, httpResponse);
                    break;
                }

                // Redirects land here only when the redirect strategy does not follow them, for
                // example with followRedirects false. The Location value becomes the payload, and
                // a missing header gives failure code 5, which is error -302.
                case HttpStatus.SC_MOVED_PERMANENTLY:
                case HttpStatus.SC_MOVED_TEMPORARILY:
                case HttpStatus.SC_SEE_OTHER: {
                    Header header = httpResponse.getFirstHeader("Location");
                    if (header != null) {
                        String location = header.getValue();
                        responseNotifier = new SuccessNotifier(this, location, statusCode, httpResponse, 1);
                    } else {
                        responseNotifier = new FailureNotifier(this, 5);
                    }
                    break;
                }

                case HttpStatus.SC_UNAUTHORIZED: {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream inputStream = httpEntity == null ? null : httpEntity.getContent();
                    String json = inputStream == null ? null : StreamUtils.readString(inputStream, StandardCharsets.UTF_8);
                    // Every branch that posts a notifier here sends onError with the body parsed
                    // by ApiException.parse; the branches differ only in the kind number.
                    if (this.refreshOnUnauthorized) {
                        if (this.useSessionToken) {
                            // for a session-enabled API the error is a session error unless a captcha is set
                            ApiException apiError = ApiException.parse(json);
                            String captcha = (apiError == null) ? null : apiError.getCaptchaToken();
                            if (captcha != null) {
                                // the message contains captcha token & is not target of refresh!
                                responseNotifier = new ResponseNotifier(this, statusCode, json, 0);
                            } else {
                                // Returns without posting anything, so onSessionInvalid decides
                                // whether the caller hears back. The finally block still closes
                                // the response and the client.
                                onSessionInvalid(originalSessionRefreshed, statusCode, url);
                                return;
                            }
                        } else {
                            // session-independent API error leads right to error processing
                            responseNotifier = new ResponseNotifier(this, statusCode, json, 1);
                        }
                    } else {
                        Logger.error("CloudShare", "Received 401, but ignoring session refresh...");
                        responseNotifier = new ResponseNotifier(this, statusCode, json, 2);
                    }
                    break;
                }

                default:
                    Logger.error("CloudShare", "Invalid response received from server - HTTP: " + statusCode + " - " + url);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream inputStream = httpEntity == null ? null : httpEntity.getContent();
                    String json = inputStream == null ? null : StreamUtils.readString(inputStream, StandardCharsets.UTF_8);
                    if (json != null) {
                        Logger.error("CloudShare", "Error body:\n" + json);
                    }
                    Logger.warn("CloudShare", "Received invalid response from " + url + " - HTTP " + statusCode + "\n" + ((json != null) ? json : ""));
                    // Kind 3 passes the status and the body text to onError.
                    responseNotifier = new ResponseNotifier(this, statusCode, json, 3);
                    break;
            }

            postRunnable(responseNotifier);

        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            postRunnable(new FailureNotifier(this, 2));
        } catch (IOException ex) {
            ex.printStackTrace();
            postRunnable(new FailureNotifier(this, 3));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other exception is logged and reported as a failure.
            Logger.logException(ex);
            postRunnable(new FailureNotifier(this, 3));
        } finally {
            // The response is closed before the client that produced it.
            closeQuietly(httpResponse);
            closeQuietly(client);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ex) {
            Logger.logException(ex);
        }
    }

    /**
     * With encodeParams on, Uri.encode also escapes "/", so "a/b" becomes "a%2Fb"; clear the flag
     * to keep path separators.
     */
    public void setPath(String value) {
        this.encodedPath = this.encodeParams ? Uri.encode(value) : value;
    }

    public void executeAsync() {
        // Each call runs the request on a new thread of its own.
        startThread();
    }

    public void startThread() {
        new Thread(this).start();
    }

    /**
     * Runs the whole request on the current thread; executeAsync provides a fresh thread for it.
     */
    @Override
    public void run() {
        this.postRunnable(new FailureNotifier(this, 0));
        this.processRequest();
    }

    public boolean encodeParams = true;

    /**
     * As an inner class it reads followRedirects from the request whose client it was installed
     * in; false stops every redirect.
     */
    public class ConditionalRedirectStrategy extends DefaultRedirectStrategy {

        @Override
        public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) throws cz.msebera.android.httpclient.ProtocolException {
            return BaseRequest.this.followRedirects && super.isRedirected(request, response, context);
        }

    }
}
