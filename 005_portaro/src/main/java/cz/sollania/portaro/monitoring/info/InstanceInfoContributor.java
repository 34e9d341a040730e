/*
 * Adds the instance name and start time as one detail to the actuator info output.
 */
package cz.sollania.portaro.monitoring.info;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

/**
 * Publishes the instance name and the time it started under the "instance" key.
 */
@RequiredArgsConstructor
public class InstanceInfoContributor implements InfoContributor {

    @NonNull private final String instanceName;
    @NonNull private final Date startTime;


    @Override
    public void contribute(Info.Builder builder) {
        // A new map is built on every call, so each info request gets its own detail object.
        Map<String, Object> info = new HashMap<>();
        info.put("name", instanceName);
        // Instant.toString gives ISO-8601 text in UTC, so the value does not depend on the server
        // time zone.
        info.put("startTime", startTime.toInstant().toString());
        builder.withDetail("instance", info);
    }

}
