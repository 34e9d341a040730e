/*
 * Turns a certificate chain and key pair into PEM text, written into writers that subclasses
 * create. save writes the whole chain first and then the key pair, each into its own freshly
 * created writer, and returns the same object it was given. Failures are rethrown as unchecked
 * RuntimeException. If writing the key pair fails, the chain output already written stays in
 * place.
 */
package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.io.IOException;
import java.io.Writer;
import java.security.KeyPair;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;

import lombok.NonNull;

import org.shredzone.acme4j.toolbox.AcmeUtils;
import org.shredzone.acme4j.util.KeyPairUtils;

/**
 * Writes certificate chain and key pair as PEM into writers provided by subclasses
 */
public abstract class CertAndKeySaverStreaming implements Saver<CertificateChainAndPrivateKey, CertificateChainAndPrivateKey> {

    @NonNull
    @Override
    public CertificateChainAndPrivateKey save(
        @NonNull CertificateChainAndPrivateKey pair
    ) {
        // Save the full chain
        writeCertificateChain(pair.getCertificateChain());

        // Write the key pair
        writeKeyPair(pair.getDomainKeyPair());

        return pair;
    }

    private void writeCertificateChain(
        List<X509Certificate> certificateChain
    ) {
        // try-with-resources closes the writer even when encoding fails part way, so a file target
        // may hold only some of the chain.
        try (Writer writer = createCertificateChainWriter()) {
            for (X509Certificate cert : certificateChain) {
                // Writes one CERTIFICATE PEM block per certificate, in list order. An empty list
                // opens and closes the writer and writes nothing.
                AcmeUtils.writeToPem(cert.getEncoded(), AcmeUtils.PemLabel.CERTIFICATE, writer);
            }

        } catch (IOException e) {
            // IOException here also covers failures while creating or closing the writer, not only
            // while writing.
            throw new RuntimeException("Cannot write certificate chain to file ", e);
        } catch (CertificateEncodingException e) {
            throw new RuntimeException("Cannot write certificate chain to file due to encoding problem", e);
        }
    }

    private void writeKeyPair(KeyPair keyPair) {
        try (Writer writer = createKeyPairWriter()) {
            KeyPairUtils.writeKeyPair(keyPair, writer);

        } catch (IOException e) {
            throw new RuntimeException("Cannot write key pair to file", e);
        }
    }

    protected abstract Writer createCertificateChainWriter() throws IOException;

    protected abstract Writer createKeyPairWriter() throws IOException;

}
