package requests;

/** The body of the upload link request. */
public class UploadRequest {
    public String realm;
    public String userLogin;
    public String captchaToken;
    public boolean forceCaptcha;
}
