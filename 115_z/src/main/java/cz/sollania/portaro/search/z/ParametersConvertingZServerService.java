/*
 * Wraps another ZServerService and rewrites search parameters before a session is created, while
 * closing sessions and fetching records pass straight to the delegate unchanged. Rules are
 * registered through withExpandingParam, which returns this so they can be chained at setup. The
 * modifier is shared by every later createSession call.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.params.DefaultParamsModifier;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ParametersConvertingZServerService implements ZServerService {
    
    @NonNull
    private final ZServerService delegate;
    
    /**
     * Created once per instance and never replaced. Each withExpandingParam call adds a rule to
     * it.
     */
    @NonNull
    private final DefaultParamsModifier<MapBackedParams> paramsModifier = new DefaultParamsModifier<>();

    public <ORIG, RES> ParametersConvertingZServerService withExpandingParam(
            @NonNull JavatypedDatatypedProperty<List<ORIG>> originalParameter, 
            @NonNull JavatypedDatatypedProperty<List<RES>> resultParameter, 
            @NonNull Function<ORIG, List<RES>> expander) {
        // The expander turns one value of the original list-valued parameter into a list of values
        // for the result parameter.
        paramsModifier.withExpandingParam(originalParameter, resultParameter, expander);
        return this;
    }

    @Override
    public ZServerSearchSession createSession(@NonNull MapBackedParams params) {
        // Parameters are converted only here. Later calls reach the delegate's session by id
        // alone.
        MapBackedParams modifiedParams = paramsModifier.modify(params);
        return delegate.createSession(modifiedParams);
    }

    @Override
    public void closeSession(@NonNull String sessionId) {
        delegate.closeSession(sessionId);
    }

    @Override
    public List<ZServerRecord> fetchRecordsOnSingleServer(@NonNull String sessionId, @NonNull List<Fond> searchedFonds, @NonNull ZServer server, @NonNull Range range) {
        return delegate.fetchRecordsOnSingleServer(sessionId, searchedFonds, server, range);
    }
    
}
