/*
 * Sends runtime configuration switches to the appserver as a POST to /config with one uri
 * parameter, e.g. indexing=false, and ignores what the answer contains. Each public method goes
 * through send, which asks the enabled provider on every call, so a switch made while the
 * appserver is disabled is dropped with only a debug log.
 */
package cz.sollania.portaro.appserver.config;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.object.Provider;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Runtime configuration of the appserver (search indexing); does nothing when the appserver is
 * disabled.
 */
@Slf4j
@RequiredArgsConstructor
public class AppserverConfigService {

    public static final String PATH = "/config";

    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final MappingAppserverService mappingAppserver;
    /**
     * Read on each send rather than once, so a change of the enabled state takes effect without
     * rebuilding this service.
     */
    @NonNull private final Provider<@NonNull Boolean> appserverEnabledProvider;

    public void disableIndexing() {
        send("indexing", "false");
    }

    public void enableIndexing() {
        send("indexing", "true");
    }

    public void clearIndex() {
        send("clearIndex", "true");
    }

    private void send(String param, String value) {
        if (!appserverEnabledProvider.get()) {
            log.debug("Appserver disabled, config {}={} not sent", param, value);
            return;
        }
        mappingAppserver.call(XmlAppserverRequest.byPost(PATH).withUriParam(param, value), NoOpAppserverResponseHandler.create());
    }
}
