package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.crypto.KeyPairUtils;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.springframework.core.io.Resource;

/**
 * Reads the expiry of a certificate chain.
 */
public class CertificateValidityResolver {

    /**
     * Returns latest instant that makes certificate valid.
     * @param certResource resource with the certificate chain
     * @return expiration instant of the first certificate in the chain
     */
    public Instant getValidityDeadline(Resource certResource) {
        // A null second argument is passed as given.
        List<X509Certificate> certificateChain = KeyPairUtils.getCertificateChainFromResource(
            certResource,
            null
        );
        return getValidityDeadline(certificateChain);
    }

    /**
     * Returns latest instant that makes certificate valid.
     * @param certificateChain X509 certificate chain
     * @return expiration instant of the first certificate in the chain
     */
    public Instant getValidityDeadline(List<? extends Certificate> certificateChain) {

        // Only the first certificate is checked, so an intermediate that expires earlier is not
        // noticed; an empty list throws NoSuchElementException.
        X509Certificate concreteCert = (X509Certificate) certificateChain.getFirst();
        Date notAfter = concreteCert.getNotAfter();

        // notAfter is inclusive, so it is the last valid instant.
        return notAfter.toInstant();
    }

}
