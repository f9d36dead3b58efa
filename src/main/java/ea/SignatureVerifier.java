package ea;

/** Type of the file list's signature check holder. */
public interface SignatureVerifier {
}
