/*
 * Mounts the H2 database web console servlet under the /db path, through a servlet-wrapping
 * controller that matches every path below it.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.web.NoServletPathEmulatingServletWrappingController;

import java.util.Properties;

import org.h2.server.web.JakartaWebServlet;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.mvc.ServletWrappingController;

@Configuration
public class DbConsoleConfig {

    public static final String DB_CONSOLE_PROXY_SERVLET_PATH = "/db";

    @Bean
    public ServletWrappingController dbConsoleProxyController() {
        ServletWrappingController bean =
                new NoServletPathEmulatingServletWrappingController(JakartaWebServlet.class, DB_CONSOLE_PROXY_SERVLET_PATH)
                        .withMatchAllPatternInServletMapping();
        Properties initParameters = new Properties();
        // Tells the H2 console to accept connections from other hosts, not only from localhost.
        initParameters.setProperty("webAllowOthers", "true");
        bean.setInitParameters(initParameters);
        return bean;
    }

}
