/*
 * Creates each API service once, handing it this config, and exposes several fields as aliases of
 * the same instance.
 */
package api;

/**
 * The hub of the API services: callers reach each service through it.
 */
public class ApiConfig {
    public final FileListApi fileListApi = new FileListApi(this);
    /**
     * Fields initialize in declaration order, so each alias must stay below its source; moved
     * above, it would copy null.
     */
    public final FileListApi fileApi = fileListApi;
    public final FileListApi folderApi = fileListApi;
    public final FileListApi folderService = fileListApi;
    public final FileListApi voteApi = fileListApi;
    public final UserService userService = new UserService(this);
    public final UserService fileInfoApi = userService;
    public final UserService sessionApi = userService;
    public final UserService downloadsApi = userService;
    public final LoginApi loginApi = new LoginApi(this);
    public final LoginApi client = loginApi;
    public final CaptchaSessionApi captchaSession = new CaptchaSessionApi(this);
    public final ShareService shareService = new ShareService(this);
    public final UploadApi uploadApi = new UploadApi(this);
    public final FileService downloader = new FileService(this);
    public final FileService fileService = downloader;
}
