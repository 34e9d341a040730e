/*
 * Supplies the two output targets for the PEM writing in CertAndKeySaverStreaming, as files at
 * paths fixed at construction.
 */
package cz.sollania.portaro.acme;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Writes certificate chain and private key into files on the filesystem
 */
@AllArgsConstructor
public class CertAndKeySaverFilesystem extends CertAndKeySaverStreaming {

    @NonNull private final String certificateChainFilePath;
    @NonNull private final String privateKeyFilePath;

    @Override
    protected Writer createCertificateChainWriter() throws IOException {
        // Each call opens a new FileWriter, which creates the file or replaces its contents; the
        // caller closes it with try-with-resources.
        return new FileWriter(certificateChainFilePath);
    }

    @Override
    protected Writer createKeyPairWriter() throws IOException {
        return new FileWriter(privateKeyFilePath);
    }
}
