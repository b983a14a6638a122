package pem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Joins PEM texts (certificates in Base64 between BEGIN/END lines) into one stream for a
 * CertificateFactory. Blank texts add nothing, so no input gives an empty stream.
 */
public final class PemBuilder {
    private final StringBuilder pem = new StringBuilder();

    public PemBuilder append(final String pemText) {
        if (pemText != null && !pemText.trim().isEmpty()) {
            pem.append(pemText.trim()).append('\n');
        }
        return this;
    }

    public InputStream inputStream() {
        return new ByteArrayInputStream(pem.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
