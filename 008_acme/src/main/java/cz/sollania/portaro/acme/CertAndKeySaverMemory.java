package cz.sollania.portaro.acme;

import java.io.StringWriter;
import java.io.Writer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Writes certificate chain and private key into memory
 */
@AllArgsConstructor
public class CertAndKeySaverMemory extends CertAndKeySaverStreaming {

    /**
     * These writers are created once per instance and never reset, so saving twice through the
     * same instance appends a second PEM block.
     */
    @NonNull private final StringWriter certificateChainWriter = new StringWriter();
    @NonNull private final StringWriter privateKeyWriter = new StringWriter();

    @Override
    protected Writer createCertificateChainWriter() {
        // The same writer is returned every time; closing a StringWriter has no effect, so its
        // content stays readable after save.
        return certificateChainWriter;
    }

    @Override
    protected Writer createKeyPairWriter() {
        return privateKeyWriter;
    }

    /**
     * Gets content of the certificate chain PEM file
     * @return PEM file as string
     */
    public String getCertificateChain() {
        // Empty until save has run.
        return certificateChainWriter.toString();
    }

    /**
     * Gets content of the private key PEM file
     * @return PEM file as string
     */
    public String getPrivateKey() {
        // Empty until save has run.
        return privateKeyWriter.toString();
    }
}
