package cz.sollania.portaro.monitoring.info;

import cz.sollania.portaro.appserver.properties.AppserverProperties;
import cz.sollania.portaro.appserver.properties.AppserverPropertiesLoader;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

/**
 * Publishes the appserver url and what the appserver tells about itself under the "appserver" key; an appserver
 * that does not answer leaves only the url.
 */
@Slf4j
@RequiredArgsConstructor
public class AppserverInfoContributor implements InfoContributor {

    @NonNull private final String appserverUrl;
    @NonNull private final AppserverPropertiesLoader appserverPropertiesLoader;


    @Override
    public void contribute(Info.Builder builder) {
        Map<String, Object> info = new HashMap<>();
        info.put("url", appserverUrl);
        try {
            AppserverProperties properties = appserverPropertiesLoader.get();
            info.put("version", properties.version());
            info.put("databaseDriver", properties.databaseDriver());
        } catch (Exception e) {
            log.warn("Cannot resolve appserver properties", e);
        }
        builder.withDetail("appserver", info);
    }

}
