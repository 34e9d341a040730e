package cz.sollania.portaro.acme;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * Certificate chain together with the domain key pair
 */
@Value
public class CertificateChainAndPrivateKey {

    /**
     * Leaf certificate is expected first; validity checks read only the first entry.
     */
    @NonNull List<X509Certificate> certificateChain;

    @NonNull KeyPair domainKeyPair;

}
