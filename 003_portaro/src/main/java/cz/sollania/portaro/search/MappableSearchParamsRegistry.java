package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.function.TriConsumer;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.ConversionService;

/**
 * Search params that may be given as query params: typed properties (converted by the conversion
 * service) and name prefixes of dynamic params (set by their own setter). Registrations made later
 * are seen by the users of this registry.
 */
@RequiredArgsConstructor
public class MappableSearchParamsRegistry {

    @Getter
    @NonNull
    private final ConversionService conversionService;

    @Getter
    @NonNull
    private final Set<JavatypedDatatypedProperty<?>> mappableSearchParams = ConcurrentHashMap.newKeySet();

    /**
     * Setter by param name prefix; it gets the whole param name, the params and the raw values.
     */
    @Getter
    @NonNull
    private final Map<String, TriConsumer<String, MapBackedParams, List<@Nullable String>>> prefixedParamSetters = new ConcurrentHashMap<>();

    public MappableSearchParamsRegistry registerDatatyped(@NonNull JavatypedDatatypedProperty<?> property) {
        mappableSearchParams.add(property);
        return this;
    }

    public MappableSearchParamsRegistry registerPrefix(@NonNull String prefix, @NonNull TriConsumer<String, MapBackedParams, List<@Nullable String>> setter) {
        prefixedParamSetters.put(prefix, setter);
        return this;
    }
}
