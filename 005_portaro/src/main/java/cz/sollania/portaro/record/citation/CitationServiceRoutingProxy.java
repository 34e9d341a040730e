/*
 * Routes each citation call to one of several named citation services. The service is chosen again
 * on every call by asking the name provider, so a change in the provided name takes effect without
 * rebuilding the proxy. Both methods go through current(), and a name that is not in the map stops
 * the call with IllegalStateException.
 */
package cz.sollania.portaro.record.citation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Passes each call to the citation service whose name the provider gives at the time of the call
 * (e.g. the value of a setting); an unknown name fails.
 */
@RequiredArgsConstructor
public class CitationServiceRoutingProxy implements CitationService {

    @NonNull private final Provider<@NonNull String> serviceNameProvider;
    @NonNull private final Map<String, CitationService> servicesByNames;

    /**
     * Looks up the service for the name given at this moment. The error message lists the map's
     * keys, showing which names would have worked.
     */
    private CitationService current() {
        String name = serviceNameProvider.get();
        CitationService service = servicesByNames.get(name);
        if (service == null) {
            throw new IllegalStateException("Unknown citation service \"%s\" (known are %s)".formatted(name, servicesByNames.keySet()));
        }
        return service;
    }

    @Override
    public List<? extends LabeledIdentified<String>> getAvailableStyles() {
        return current().getAvailableStyles();
    }

    @Override
    public String getCitation(@NonNull Record record, @NonNull String styleId, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale) {
        return current().getCitation(record, styleId, currentAuth, ctx, locale);
    }
}
