/*
 * Wires the appserver integration into Spring MVC. One bean is a controller built on the appserver
 * service. The other mounts a proxy servlet under the /appserver path, which is given the
 * appserver's URL as its target. That URL is read once, when the proxy bean is created.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.appserver.Appserver;
import cz.sollania.portaro.appserver.AppserverService;
import cz.sollania.portaro.view.web.AppserverApiProxyController;
import cz.sollania.portaro.web.NoServletPathEmulatingServletWrappingController;
import cz.sollania.portaro.web.proxy.UrlEncodedFormParametersCorrectingProxyServlet;

import java.util.Properties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.mvc.ServletWrappingController;

@RequiredArgsConstructor @Slf4j @Configuration
public class AppserverProxyConfig {

    public static final String APPSERVER_PROXY_SERVLET_PATH = "/appserver";
    /**
     * Derived from the proxy path, so it resolves to "/appserver/manager" and changes along with
     * that path.
     */
    public static final String APPSERVER_MANAGER_PATH = APPSERVER_PROXY_SERVLET_PATH + "/manager";

    @NonNull private final Appserver appserver;
    @NonNull private final AppserverService basicAppserverService;

    @Bean
    public AppserverApiProxyController appserverApiProxyController() {
        return new AppserverApiProxyController(basicAppserverService);
    }

    @Bean
    public ServletWrappingController appserverProxyController() {
        log.debug("Enabling appserver reverse-proxy module");
        ServletWrappingController bean =
                new NoServletPathEmulatingServletWrappingController(UrlEncodedFormParametersCorrectingProxyServlet.class, APPSERVER_PROXY_SERVLET_PATH)
                        .withMatchAllPatternInServletMapping();
        // These become the wrapped servlet's init parameters. The targetUri value is copied from
        // appserver.url() at bean creation and stays fixed in these properties afterwards.
        Properties initParameters = new Properties();
        initParameters.setProperty("targetUri", appserver.url());
        initParameters.setProperty("log", "true");
        bean.setInitParameters(initParameters);
        return bean;
    }

}
