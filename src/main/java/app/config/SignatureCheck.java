/*
 * Holds one process-wide state value that BaseFileListFragment reads and sets.
 */
package app.config;

public class SignatureCheck
implements ea.SignatureVerifier {

	public static int signatureState = -1;
}
