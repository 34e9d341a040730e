/*
 * The files are read afresh through the Spring resource loader on every get, so a certificate
 * replaced on disk appears in the next keystore built. The constructor assigns all fields before
 * its own get call, which needs them, and so throws whatever IllegalStateException get would. Get
 * first loads the certificates, then the key; both go through the resource lookup.
 */
package cz.sollania.portaro.commons.crypto;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import lombok.NonNull;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.jspecify.annotations.Nullable;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * Builds an in-memory JKS keystore with one key entry: the private key (PEM, PKCS#1 or PKCS#8,
 * optionally encrypted) with the certificate chain of the certificate file (PEM or DER), followed
 * by the certificates of the CA file when given. It is built once on construction too, so a missing
 * or unreadable file (e.g. no ACME certificate ordered yet) fails where HTTPS is set up (the program
 * then starts without it) instead of failing the start of the HTTPS connector and so the program.
 */
public class CertificateAndKeyResourcesKeystoreProvider implements Supplier<KeyStore> {

    @NonNull private final String certificateLocation;
    @Nullable private final String caCertificateLocation;
    @NonNull private final String privateKeyLocation;
    @Nullable private final String privateKeyPassword;
    @NonNull private final String keystorePassword;
    @NonNull private final String keyAlias;
    @NonNull private final ResourceLoader resourceLoader;

    public CertificateAndKeyResourcesKeystoreProvider(@NonNull String certificateLocation, @Nullable String caCertificateLocation, @NonNull String privateKeyLocation,
                                                      @Nullable String privateKeyPassword, @NonNull String keystorePassword, @NonNull String keyAlias, @NonNull ResourceLoader resourceLoader) {
        this.certificateLocation = certificateLocation;
        this.caCertificateLocation = caCertificateLocation;
        this.privateKeyLocation = privateKeyLocation;
        this.privateKeyPassword = privateKeyPassword;
        this.keystorePassword = keystorePassword;
        this.keyAlias = keyAlias;
        this.resourceLoader = resourceLoader;
        get();
    }

    @Override
    public KeyStore get() {
        try {
            // The chain holds the certificate file's certificates in the order read, then the CA
            // file's; the emptiness check below is on the combined list.
            List<Certificate> chain = new ArrayList<>(loadCertificates(certificateLocation));
            if (caCertificateLocation != null) {
                chain.addAll(loadCertificates(caCertificateLocation));
            }
            if (chain.isEmpty()) {
                throw new IllegalStateException("No certificate in %s".formatted(certificateLocation));
            }
            KeyStore keyStore = KeyStore.getInstance("JKS");
            // Loading with null creates an empty keystore; without it, setKeyEntry would throw
            // because the keystore is not initialised.
            keyStore.load(null, null);
            // The keystore password also protects the key entry; loadPrivateKey runs only after
            // the certificates were read, so a certificate problem is reported first.
            keyStore.setKeyEntry(keyAlias, loadPrivateKey(), keystorePassword.toCharArray(), chain.toArray(Certificate[]::new));
            return keyStore;
        } catch (IllegalStateException e) {
            // Failures raised here (missing resource, no certificate, no private key) pass through
            // with their own message; every other exception is wrapped with both file locations.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create keystore from certificate %s and key %s".formatted(certificateLocation, privateKeyLocation), e);
        }
    }

    private List<? extends Certificate> loadCertificates(@NonNull String location) throws Exception {
        try (InputStream inputStream = resource(location).getInputStream()) {
            // An X.509 factory reads one or more certificates in PEM or binary DER; the copy gives
            // a fixed list.
            return List.copyOf(CertificateFactory.getInstance("X.509").generateCertificates(inputStream));
        }
    }

    private PrivateKey loadPrivateKey() throws Exception {
        try (Reader reader = new InputStreamReader(resource(privateKeyLocation).getInputStream(), StandardCharsets.US_ASCII);
             PEMParser pemParser = new PEMParser(reader)) {
            // Only the first PEM object is read; a file starting with something else, e.g. a
            // certificate, or holding no PEM object at all (null), ends at the exception below.
            Object pemObject = pemParser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // The password is used only for the two encrypted forms; without one an empty password
            // is tried, which fails for an encrypted key, and get wraps that failure.
            char[] password = privateKeyPassword == null ? new char[0] : privateKeyPassword.toCharArray();
            // The forms are tried in this order: traditional OpenSSL encrypted key pair, encrypted
            // PKCS#8, plain PKCS#1 key pair, plain PKCS#8.
            if (pemObject instanceof PEMEncryptedKeyPair encryptedKeyPair) {
                return converter.getKeyPair(encryptedKeyPair.decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(password))).getPrivate();
            }
            if (pemObject instanceof PKCS8EncryptedPrivateKeyInfo encryptedKeyInfo) {
                return converter.getPrivateKey(encryptedKeyInfo.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().build(password)));
            }
            if (pemObject instanceof PEMKeyPair keyPair) {
                return converter.getKeyPair(keyPair).getPrivate();
            }
            if (pemObject instanceof PrivateKeyInfo keyInfo) {
                return converter.getPrivateKey(keyInfo);
            }
            throw new IllegalStateException("No private key in %s".formatted(privateKeyLocation));
        }
    }

    private Resource resource(@NonNull String location) {
        Resource resource = resourceLoader.getResource(location);
        // Checked up front, so a missing file gives a message naming its location instead of an
        // I/O error from getInputStream.
        if (!resource.exists()) {
            throw new IllegalStateException("Resource %s does not exist".formatted(location));
        }
        return resource;
    }
}
