package app.security;

/**
 * Decides whether a signing certificate, given as the uppercase hex SHA-256 hash of its bytes, is
 * accepted.
 */
public interface SignatureVerifier {
    boolean verify(String hash);
}
