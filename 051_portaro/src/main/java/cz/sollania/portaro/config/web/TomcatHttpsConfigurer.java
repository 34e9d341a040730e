/*
 * Builds an extra HTTPS connector for the Spring Boot Tomcat factory. The key material comes
 * either from a JKS keystore resource or from a certificate and private key turned into a
 * generated keystore. Both paths end in the six-argument configureByKeystore, which creates an NIO
 * connector and binds it to the optional listen IP. That method also limits TLS versions, applies
 * the collected customizers and registers URL stream handler factories with Tomcat before adding
 * the connector. Customizers take effect only if added before a configure call, and the handler
 * factories are registered at most once per JVM.
 */
package cz.sollania.portaro.config.web;

import cz.sollania.portaro.commons.crypto.CertificateAndKeyResourcesKeystoreProvider;
import cz.sollania.portaro.commons.crypto.KeystoreSuppliedUrlStreamHandlerFactory;
import cz.sollania.portaro.commons.crypto.ResourceKeystoreProvider;
import cz.sollania.portaro.commons.net.ResourceLoaderUrlStreamHandlerFactory;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.resource.ResourceProviderByResourceLoader;

import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;
import org.apache.coyote.http11.Http11NioProtocol;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.springframework.boot.web.embedded.tomcat.TomcatConnectorCustomizer;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.core.io.ResourceLoader;
import org.springframework.lang.Nullable;

@Slf4j
@RequiredArgsConstructor
public class TomcatHttpsConfigurer {

    /**
     * Used both by the generated keystore and by Tomcat when opening it, so the two must stay
     * identical.
     */
    private static final String GENERATED_KEYSTORE_PASSWORD = "";
    private static final String GENERATED_KEYSTORE_KEY_ALIAS = "tomcat";
    /**
     * When the caller passes this alias, no key alias is set and Tomcat picks the key on its own.
     */
    public static final String AUTOMATIC_KEYSTORE_KEY_ALIAS = "auto"; // automaticky nastavi vo vysledku prvy private klic v tom vstupe


    @NonNull
    private final ResourceLoader keystoreResourceLoader;

    @NonNull
    private final Optional<InetAddress> serverListenIp;

    /**
     * Insertion-ordered, so customizers run in the order they were added, and adding the same
     * instance twice has no effect.
     */
    @NonNull
    private final Set<TomcatConnectorCustomizer> tomcatConnectorCustomizers = new LinkedHashSet<>();


    
    public TomcatHttpsConfigurer addConnectorCustomizer(@NonNull TomcatConnectorCustomizer tomcatConnectorCustomizer) {
        this.tomcatConnectorCustomizers.add(tomcatConnectorCustomizer);
        return this;
    }
    
    public void configureByCertificateAndKey(
            TomcatServletWebServerFactory factory,
            int port,
            String certificateLocation,
            @Nullable String caCertificateLocation, // lze i null
            String privateKeyLocation,
            @Nullable String privateKeyPassword) {
        log.info(
                "Configuring HTTPS with certificate in {} and private key in {}{}", 
                certificateLocation, 
                privateKeyLocation, 
                caCertificateLocation != null ? " and CA in " + caCertificateLocation : ""
        );
        // The supplier builds the keystore from the certificate, optional CA and private key,
        // storing the key under GENERATED_KEYSTORE_KEY_ALIAS with GENERATED_KEYSTORE_PASSWORD.
        Supplier<KeyStore> keystoreProvider = new CertificateAndKeyResourcesKeystoreProvider(
                certificateLocation, 
                caCertificateLocation, 
                privateKeyLocation, 
                privateKeyPassword, 
                GENERATED_KEYSTORE_PASSWORD, 
                GENERATED_KEYSTORE_KEY_ALIAS, 
                keystoreResourceLoader
        );
        // "inmemory:keyStore" is the location Tomcat gets as its keystore file, while the actual
        // keystore comes from the supplier registered with the URL stream handler factories.
        configureByKeystore(
                factory, 
                port, 
                "inmemory:keyStore", 
                GENERATED_KEYSTORE_PASSWORD, 
                GENERATED_KEYSTORE_KEY_ALIAS, 
                keystoreProvider
        );
    }

    public void configureByKeystore(
            TomcatServletWebServerFactory factory,
            int port,
            String keystoreResourceLocation,
            String keystorePassword,
            String keystoreKeyAlias) {
        log.info("Configuring HTTPS with keystore in {} with {} alias", keystoreResourceLocation, keystoreKeyAlias);
        // The keystore is loaded as JKS from the location resolved by the shared resource loader,
        // so "custom" and "db" locations work as well as ordinary ones.
        Supplier<KeyStore> keystoreProvider = ResourceKeystoreProvider.ofJks(
                ResourceProviderByResourceLoader.ofStaticLocation(keystoreResourceLoader, keystoreResourceLocation), keystorePassword);
        configureByKeystore(factory, port, keystoreResourceLocation, keystorePassword, keystoreKeyAlias, keystoreProvider);
    }

    public void configureByKeystore(
            TomcatServletWebServerFactory factory,
            int port,
            String keystoreResourceLocation,
            String keystorePassword,
            String keystoreKeyAlias,
            Supplier<KeyStore> keyStoreSupplier) {
        log.info("Configuring HTTPS with keystore supplier as keystore {} with {} alias", keystoreResourceLocation, keystoreKeyAlias);
        Connector httpsConnector = new Connector(Http11NioProtocol.class.getName());
        httpsConnector.setScheme("https");
        httpsConnector.setSecure(true);
        httpsConnector.setPort(port);

        // The cast holds because the connector was created with the Http11NioProtocol class name.
        Http11NioProtocol protocol = (Http11NioProtocol) httpsConnector.getProtocolHandler();
        serverListenIp.ifPresent(protocol::setAddress);

        protocol.setSSLEnabled(true);

        SSLHostConfig sslHostConfig = new SSLHostConfig();
        // Using the protocol's default host-config name makes this config serve connections that
        // match no other SNI host name.
        sslHostConfig.setHostName(protocol.getDefaultSSLHostConfigName());
        protocol.addSslHostConfig(sslHostConfig);

        // Type UNDEFINED leaves Tomcat to infer the key type from the keystore contents.
        SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(sslHostConfig, SSLHostConfigCertificate.Type.UNDEFINED);
        certificate.setCertificateKeystoreFile(keystoreResourceLocation);
        certificate.setCertificateKeystorePassword(keystorePassword);
        certificate.setCertificateKeystoreType("jks");
        sslHostConfig.addCertificate(certificate);

        // This covers every host config of the protocol, the one just added included, restricting
        // them to TLSv1.2 and TLSv1.3.
        Arrays.stream(protocol.findSslHostConfigs())
                .forEach(sslHostConf -> sslHostConf.setProtocols(StringUtil.joinSkippingBlanksAndNulls(",", "TLSv1.2", "TLSv1.3")));

        if (!AUTOMATIC_KEYSTORE_KEY_ALIAS.equals(keystoreKeyAlias)) {
            certificate.setCertificateKeyAlias(keystoreKeyAlias);
        }

        // Customizers run last, after the SSL settings, so they can override anything set above,
        // as the HTTP/2 upgrade customizer adds to it.
        for (TomcatConnectorCustomizer customizer : tomcatConnectorCustomizers) {
            customizer.customize(httpsConnector);
        }
        
        // This must happen before Tomcat opens the keystore location at startup, or "custom", "db"
        // and generated-keystore locations could not be resolved.
        configureResourceLoaderUrlStreamHandlerFactory(keyStoreSupplier);
        
        factory.addAdditionalTomcatConnectors(httpsConnector);
    }

    /**
     * Static because TomcatURLStreamHandlerFactory is a JVM-wide singleton; the flag keeps the
     * user factories from being added again by later configurers.
     */
    private static boolean userFactoryAddedToTomcatURLStreamHandlerFactory = false;
    
    public void configureResourceLoaderUrlStreamHandlerFactory(Supplier<KeyStore> keyStoreSupplier) {
        // Only the first call registers anything, so if two connectors are configured, the
        // keystore supplier from the first call stays in use and later calls only log a warning.
        if (!userFactoryAddedToTomcatURLStreamHandlerFactory) {
            // custom resource loader pre nas URL stream handler
            TomcatURLStreamHandlerFactory instance = TomcatURLStreamHandlerFactory.getInstance();
            // Only the "custom" and "db" protocols are served through the resource loader; other
            // URL protocols keep their normal handlers.
            instance.addUserFactory(new ResourceLoaderUrlStreamHandlerFactory(
                    keystoreResourceLoader,
                    Set.of("custom", "db")
            ));
            instance.addUserFactory(new KeystoreSuppliedUrlStreamHandlerFactory(keyStoreSupplier));

            userFactoryAddedToTomcatURLStreamHandlerFactory = true;
        }
        else {
            log.warn("Tomcat url stream handler factory already have our custom ResourceLoaderUrlStreamHandlerFactory");
        }
    }
    
}
