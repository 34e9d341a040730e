package cz.sollania.portaro;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.spi.InetAddressResolver;
import java.net.spi.InetAddressResolverProvider;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Outside services whose https address the code fixes (no setting names it): a test points the host
 * names at a loopback address of this machine (through this JVM's host name resolver, registered in
 * META-INF/services) and serves them there on port 443 with a certificate of a test authority that
 * this JVM trusts beside its own. Each test class takes its own loopback address (127.0.0.N).
 */
public final class LocalHttps extends InetAddressResolverProvider {

    private static final Map<String, InetAddress> POINTED = new ConcurrentHashMap<>();
    private static KeyPair authorityKey;
    private static X509Certificate authority;

    /** An https server on loopbackAddress:443 for the host names, which from now resolve to it. */
    static synchronized HttpsServer serve(String loopbackAddress, String... hostNames) throws Exception {
        trustTestAuthority();
        KeyPair key = rsaKey();
        GeneralName[] names = Arrays.stream(hostNames).map(name -> new GeneralName(GeneralName.dNSName, name)).toArray(GeneralName[]::new);
        X509Certificate certificate = certificate(new X500Name("CN=" + hostNames[0]), key, new GeneralNames(names), false);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", key.getPrivate(), new char[0], new X509Certificate[] {certificate, authority});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, new char[0]);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        InetAddress address = InetAddress.getByName(loopbackAddress);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        for (String hostName : hostNames) {
            POINTED.put(hostName.toLowerCase(), InetAddress.getByAddress(hostName, address.getAddress()));
        }
        return server;
    }

    private static void trustTestAuthority() throws Exception {
        if (authority != null) {
            return;
        }
        authorityKey = rsaKey();
        authority = certificate(new X500Name("CN=Test authority of the tests"), authorityKey, null, true);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        int i = 0;
        for (X509Certificate issuer : ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()) {
            trusted.setCertificateEntry("jdk" + i++, issuer);
        }
        trusted.setCertificateEntry("test-authority", authority);
        factory.init(trusted);
        // clients that build their own SSLContext without trust managers (Apache's SSLContextBuilder) read the JVM's trust store
        java.nio.file.Path trustStore = java.nio.file.Files.createTempFile("local-https", ".p12");
        try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(trustStore)) {
            trusted.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new X509ExtendedTrustManager[] {(X509ExtendedTrustManager) factory.getTrustManagers()[0]}, null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private static KeyPair rsaKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(X500Name subject, KeyPair key, GeneralNames names, boolean isAuthority) throws Exception {
        Instant now = Instant.now();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(isAuthority ? subject : new X500Name(authority.getSubjectX500Principal().getName()),
                BigInteger.valueOf(now.toEpochMilli()), Date.from(now.minus(Duration.ofDays(1))), Date.from(now.plus(Duration.ofDays(30))), subject, key.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isAuthority));
        if (names != null) {
            builder.addExtension(Extension.subjectAlternativeName, false, names);
        }
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(isAuthority ? key.getPrivate() : authorityKey.getPrivate())));
    }

    @Override
    public InetAddressResolver get(Configuration configuration) {
        InetAddressResolver builtin = configuration.builtinResolver();
        return new InetAddressResolver() {
            @Override
            public Stream<InetAddress> lookupByName(String host, LookupPolicy lookupPolicy) throws UnknownHostException {
                InetAddress pointed = POINTED.get(host.toLowerCase());
                return pointed != null ? Stream.of(pointed) : builtin.lookupByName(host, lookupPolicy);
            }

            @Override
            public String lookupByAddress(byte[] address) throws UnknownHostException {
                return builtin.lookupByAddress(address);
            }
        };
    }

    @Override
    public String name() {
        return "host names of the tests' stand-ins";
    }
}
