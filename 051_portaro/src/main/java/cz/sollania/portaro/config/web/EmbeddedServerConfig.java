/*
 * Sets up the embedded Tomcat server when the "embedded-server" profile is active. It builds a
 * resource loader that can read keystore files stored as custom or database files. It makes the
 * Tomcat factory bind to an optional configured IP and, if settings enable it, adds an HTTPS
 * connector through TomcatHttpsConfigurer. It also registers the servlet-context setup, the
 * dispatcher servlet, a UTF-8 encoding filter and the session and request listeners. All server
 * settings are read from root-level settings through SettingLoader.
 */
package cz.sollania.portaro.config.web;

import com.twelvemonkeys.servlet.image.IIOProviderContextListener;

import cz.sollania.portaro.app.ssl.HttpsKeysSource;
import cz.sollania.portaro.appserver.Appserver;
import cz.sollania.portaro.appserver.AppserverFileDataStreamer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.config.SettingKeys;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.DbFileResourceProtocolResolver;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.file.custom.ProvidedDepartmentCustomFileResourceProtocolResolver;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.view.web.PortaroErrorViewResolver;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.ServletRequestListener;
import jakarta.servlet.SessionCookieConfig;
import jakarta.servlet.SessionTrackingMode;
import jakarta.servlet.http.HttpSessionListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.coyote.http2.Http2Protocol;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletRegistrationBean;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.boot.web.servlet.filter.OrderedCharacterEncodingFilter;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.servlet.DispatcherServlet;

@Slf4j
@Profile("embedded-server")
@Configuration
@RequiredArgsConstructor
public class EmbeddedServerConfig {

    /**
     * Handed to the DispatcherServlet so it uses this context directly instead of creating its
     * own.
     */
    @NonNull
    private final ApplicationContext applicationContext;

    @NonNull
    private final MultipartConfigElement multipartConfigElement;

    @NonNull
    private final SettingLoader settingLoader;

    /**
     * Its value becomes the Server response header sent by Tomcat.
     */
    @NonNull
    private final Provider<@NonNull String> userAgentProvider;

    @NonNull
    private final ServerProperties serverProperties;

    /**
     * Used by the resource loader so keystore and certificate locations can point to custom files
     * looked up by id.
     */
    @NonNull
    private final ByIdOptLoadable<CustomFile, String> customFileLoader;

    @NonNull
    private final Appserver appserver;

    @NonNull
    private final RestTemplate rest;

    /**
     * Supplies the department that the custom-file protocol resolver uses for its lookups.
     */
    @NonNull
    private final Provider<Department> rootDepartmentProvider;


    @Bean
    public ResourceLoader keystoreResourceLoader() {
        // Protocol resolvers are tried before the default classpath, URL and file handling, so
        // both custom protocols below take precedence for locations they recognise.
        DefaultResourceLoader bean = new DefaultResourceLoader();
        // Both resolvers share one streamer, which fetches the original file bytes from the
        // appserver over the RestTemplate.
        AppserverFileDataStreamer fileDataStreamer = AppserverFileDataStreamer.ofOriginalData(appserver.url(), rest);
        bean.addProtocolResolver(new ProvidedDepartmentCustomFileResourceProtocolResolver(customFileLoader, fileDataStreamer, rootDepartmentProvider));
        bean.addProtocolResolver(new DbFileResourceProtocolResolver(fileDataStreamer));
        return bean;
    }

    @Bean
    public TomcatServletWebServerFactory servletContainer() {
        TomcatServletWebServerFactory factory = new TomcatServletWebServerFactory();

        // Changing ServerProperties here works because Spring Boot applies these properties to the
        // factory after the bean is created.
        serverProperties.setServerHeader(userAgentProvider.get());

        // An unresolvable address throws a RuntimeException outside the try block below, so a bad
        // listen IP fails startup instead of only disabling HTTPS.
        Optional<InetAddress> serverListenIp =
                settingLoader.getOnRootProvider(SettingKeys.SERVER_LISTEN_IP).optionally().get()
                        .map(serverListenIpAddress -> {
                            try {
                                return InetAddress.getByName(serverListenIpAddress.getValue());
                            }
                            catch (UnknownHostException e) {
                                throw new RuntimeException("Cannot set listening ip address (%s) for HTTPS connector".formatted(serverListenIpAddress), e);
                            }
                        });
        // The default connector and the HTTPS connector (via serverListenIp passed below) are
        // bound to the same address, or to all interfaces when the setting is absent.
        serverListenIp.ifPresent(serverProperties::setAddress);



        // Any failure in the HTTPS setup, including a missing required setting or an unknown key
        // source, is only logged, and the factory is still returned with just the default
        // connector.
        try {
            Boolean httpsEnabled = settingLoader.getOnRoot(SettingKeys.INTERNAL_HTTPS_ENABLED);
            if (httpsEnabled) {

                HttpsKeysSource httpsKeysSource = settingLoader.getOnRoot(SettingKeys.INTERNAL_HTTPS_KEYS_SOURCE);
                Integer httpsPort = settingLoader.getOnRoot(SettingKeys.INTERNAL_HTTPS_PORT);


                // Calling the @Bean method through the configuration proxy returns the shared
                // keystoreResourceLoader bean rather than a new loader.
                TomcatHttpsConfigurer tomcatHttpsConfigurer = new TomcatHttpsConfigurer(keystoreResourceLoader(), serverListenIp);

                // The HTTP/2 customizer must be registered before any configureBy call, because
                // the configurer applies its customizers at the moment it builds the connector.
                if (serverProperties.getHttp2().isEnabled()) {
                    tomcatHttpsConfigurer.addConnectorCustomizer(connector -> connector.addUpgradeProtocol(new Http2Protocol()));
                }


                switch (httpsKeysSource) {
                    case KEYSTORE_FILE -> {
                        // Location and password are required here; throwingWhenNull turns a
                        // missing setting into an exception that the catch block logs.
                        String keystoreLocation = settingLoader.getOnRootProvider(SettingKeys.INTERNAL_HTTPS_KEYSTORE_LOCATION).throwingWhenNull().get();
                        String keystorePassword = settingLoader.getOnRootProvider(SettingKeys.INTERNAL_HTTPS_KEYSTORE_PASSWORD).throwingWhenNull().get();
                        // When the alias setting gives nothing, "auto" is used, which matches
                        // AUTOMATIC_KEYSTORE_KEY_ALIAS so no explicit key alias is set on the
                        // certificate.
                        String keystoreKeyAlias = ObjectUtil.firstNotNull(StringUtil.notEmptyString(settingLoader.getOnRoot(SettingKeys.INTERNAL_HTTPS_KEYSTORE_KEY_ALIAS)), "auto");
                        tomcatHttpsConfigurer.configureByKeystore(factory, httpsPort, keystoreLocation, keystorePassword, keystoreKeyAlias);
                    }
                    case FILE_AND_KEY_FILE -> {
                        String certificateLocation = settingLoader.getOnRootProvider(SettingKeys.INTERNAL_HTTPS_CERTIFICATE_LOCATION).throwingWhenNull().get();
                        // The CA certificate and the key password are optional here and may reach
                        // the configurer as null.
                        String caCertificateLocation = settingLoader.getOnRootProvider(SettingKeys.INTERNAL_HTTPS_CA_CERTIFICATE_LOCATION).get();
                        String privateKeyLocation = settingLoader.getOnRootProvider(SettingKeys.INTERNAL_HTTPS_PRIVATE_KEY_LOCATION).throwingWhenNull().get();
                        String privateKeyPassword = settingLoader.getOnRootProvider(SettingKeys.INTERNAL_HTTPS_PRIVATE_KEY_PASSWORD).get();
                        tomcatHttpsConfigurer.configureByCertificateAndKey(factory, httpsPort, certificateLocation, caCertificateLocation, privateKeyLocation, privateKeyPassword);
                    }
                    case ACME -> {
                        String acmeCertificateChainLocation = settingLoader.getOnRootProvider(SettingKeys.ACME_CERTIFICATE_LOCATION).get();
                        String acmePrivateKeyLocation = settingLoader.getOnRootProvider(SettingKeys.ACME_PRIVATE_KEY_LOCATION).get();
                        // The ACME paths are read without a null check, and no CA chain or key
                        // password is passed.
                        tomcatHttpsConfigurer.configureByCertificateAndKey(factory, httpsPort, acmeCertificateChainLocation, null, acmePrivateKeyLocation, null);
                    }
                    default -> throw new IllegalArgumentException();
                }
            }
        }
        catch (Exception e) {
            log.error("Cannot initialize https", e);
        }

        return factory;
    }



    @Bean
    public ServletContextInitializer servletContextInitializer() {
        return servletContext -> {
            // Cookie-only tracking disables URL rewriting, so session ids never appear in URLs.
            servletContext.setSessionTrackingModes(Collections.singleton(SessionTrackingMode.COOKIE));

            SessionCookieConfig sessionCookieConfig = servletContext.getSessionCookieConfig();
            // The session cookie is marked Secure only when internal HTTPS is enabled, so
            // plain-HTTP deployments still get a working session cookie.
            sessionCookieConfig.setSecure(settingLoader.getOnRootProvider(SettingKeys.INTERNAL_HTTPS_ENABLED).get());


            // registracia embedded decodera twelvemonkeys obrazkove formaty (tiff, ...)
            servletContext.addListener(IIOProviderContextListener.class);
        };
    }

    @Bean
    public PortaroErrorViewResolver errorViewResolver() {
        return new PortaroErrorViewResolver();
    }

    @Bean
    public DispatcherServletRegistrationBean dispatcherServletRegistration() {
        DispatcherServlet ds = new DispatcherServlet();
        ds.setApplicationContext(applicationContext);

        DispatcherServletRegistrationBean registrationBean = new DispatcherServletRegistrationBean(ds, "/*");
        registrationBean.setMultipartConfig(multipartConfigElement);

        return registrationBean;
    }

    @Bean
    public CharacterEncodingFilter characterEncodingFilter() {
        OrderedCharacterEncodingFilter bean = new OrderedCharacterEncodingFilter();

        bean.setEncoding(StandardCharsets.UTF_8.name());
        bean.setForceEncoding(true);
        bean.setForceRequestEncoding(true);
        bean.setForceResponseEncoding(true);
        // The lowest possible order makes this filter run first, so UTF-8 is set before any later
        // filter reads request parameters.
        bean.setOrder(Integer.MIN_VALUE);

        return bean;
    }

    @Bean
    public HttpSessionListener httpSessionEventPublisher() {
        // Republishes servlet session creation and destruction as Spring application events, which
        // Spring Security session tracking relies on.
        return new HttpSessionEventPublisher();
    }

    @Bean
    public ServletRequestListener servletRequestListener() {
        // Binds each incoming request to the handling thread so RequestContextHolder can reach it
        // outside the MVC dispatch.
        return new RequestContextListener();
    }

}
