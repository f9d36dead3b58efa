package auth;

/**
 * A pair of strings: the login request's token and page URL, or a user name and password.
 */
public class Credentials {
    public String first;
    public String second;

    public Credentials(int kind) {
    }
}
