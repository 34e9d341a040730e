/*
 * Acts as a cache cleaner whose clearing asks the appserver to reload the configured tables, so it
 * can be registered wherever cache cleaners run after data changes. clearCache either calls
 * refresh at once or, once afterTransactionCommit was called, registers refresh with the
 * after-commit registrar so the refresh waits for the commit. refresh asks the enabled provider
 * when it actually runs and posts a RefreshRequest written by the xml mapper.
 */
package cz.sollania.portaro.appserver.config;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.tx.AfterCommitCallbackRegistrar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Tells the appserver to reload its copy of the custom settings tables (e.g. ini_file) after they
 * changed: {@code POST /config/refresh} with body
 * {@code <refresh><table>ini_file</table></refresh>}. Does nothing when the appserver is disabled.
 */
@Slf4j
@RequiredArgsConstructor
public class AppserverCustomSettingsRefresher implements CacheCleaner {

    public static final String PATH = AppserverConfigService.PATH + "/refresh";

    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final MappingAppserverService mappingAppserver;
    @NonNull private final Provider<@NonNull Boolean> appserverEnabledProvider;
    @NonNull private final List<String> tables;
    /**
     * Set only by afterTransactionCommit and never reset, so the choice holds for every later
     * clearCache.
     */
    private boolean afterTransactionCommit = false;

    /**
     * Defers the refresh until the current transaction commits (at once when there is none).
     */
    public AppserverCustomSettingsRefresher afterTransactionCommit() {
        this.afterTransactionCommit = true;
        return this;
    }

    @Override
    public void clearCache() {
        if (afterTransactionCommit) {
            // A reference to refresh is registered, so the enabled check happens when the callback
            // runs, not at this point.
            AfterCommitCallbackRegistrar.register(this::refresh);
        } else {
            refresh();
        }
    }

    private void refresh() {
        if (!appserverEnabledProvider.get()) {
            log.debug("Appserver disabled, refresh of {} not sent", tables);
            return;
        }
        mappingAppserver.call(XmlAppserverRequest.byPost(PATH, new RefreshRequest(tables), xmlMapper), NoOpAppserverResponseHandler.create());
    }

    /**
     * Without wrapping, each table name becomes its own table element directly under refresh, e.g.
     * [ini_file, x] gives <refresh><table>ini_file</table><table>x</table></refresh>.
     */
    @JacksonXmlRootElement(localName = "refresh")
    public record RefreshRequest(@JacksonXmlElementWrapper(useWrapping = false) @JacksonXmlProperty(localName = "table") @NonNull List<String> tables) {}
}
