/*
 * A concrete CaptchaAwareApi that adds nothing to its parent.
 */
package api;

public class DefaultApiClient extends CaptchaAwareApi {
    public DefaultApiClient(ApiConfig apiConfig) {
        super(apiConfig);
    }
}
