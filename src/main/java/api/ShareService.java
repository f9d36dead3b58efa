/*
 * A CaptchaAwareApi bound to the given configuration, with no calls of its own.
 */
package api;

public class ShareService extends CaptchaAwareApi {
	public ShareService(ApiConfig config) {
		super(config);
 	}
}
