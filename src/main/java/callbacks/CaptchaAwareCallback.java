package callbacks;

/**
 * A JSON callback whose failures CaptchaAwareApi checks for a captcha challenge.
 */
public abstract class CaptchaAwareCallback extends JsonCallback {
    public final int kind;

    public CaptchaAwareCallback(int kind) {
        this.kind = kind;
    }
}
