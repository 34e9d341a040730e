/*
 * Finds the provider of acceptable values for a scalar datatype. An exact registration is looked
 * up first by datatype equality; only then are prefix registrations tried in the order they were
 * added, and the first matching prefix decides. A prefix registration builds its provider on each
 * lookup from the rest of the name. Registration methods return the registry so calls can be
 * chained, and the copy constructor gives a registry whose own additions leave the base registry's
 * maps and lists unchanged.
 */
package cz.sollania.portaro.datatype;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;

/**
 * Registr poskytovatelu pripustnych hodnot (ciselniku) podle datoveho typu: bud pro presne dany
 * typ, nebo pro skupinu typu se spolecnym prefixem nazvu (zbytek nazvu je id, podle ktereho se
 * poskytovatel nacte). Pozdejsi registrace stejneho typu prepise drivejsi.
 */
public class DatatypedAcceptableValuesRegistry {

    /**
     * Keyed by ScalarDatatype, whose equality is by name, so datatypes of the same name but
     * different java types share one entry. The LinkedHashMap keeps insertion order.
     */
    private final Map<ScalarDatatype, AllValuesProvider<? extends LabeledIdentified<?>>> byEquals = new LinkedHashMap<>();
    /**
     * A list: registering a prefix again adds a second entry, and lookup stops at the first one
     * that matches.
     */
    private final List<PrefixedRegistration> byPrefix = new ArrayList<>();

    public DatatypedAcceptableValuesRegistry() {
    }

    /**
     * Novy registr s kopii registraci daneho registru.
     */
    public DatatypedAcceptableValuesRegistry(@NonNull DatatypedAcceptableValuesRegistry base) {
        // Copies the entries, not the providers; the providers and prefix functions are shared
        // with the base registry.
        byEquals.putAll(base.byEquals);
        byPrefix.addAll(base.byPrefix);
    }

    public DatatypedAcceptableValuesRegistry registerEquals(@NonNull ScalarDatatype datatype, @NonNull AllValuesProvider<? extends LabeledIdentified<?>> provider) {
        byEquals.put(datatype, provider);
        return this;
    }

    public DatatypedAcceptableValuesRegistry registerPrefixedPrefixRemoving(@NonNull String prefix, @NonNull Function<String, AllValuesProvider<? extends LabeledIdentified<?>>> providerByRestOfName) {
        byPrefix.add(new PrefixedRegistration(prefix, providerByRestOfName));
        return this;
    }

    public Optional<AllValuesProvider<? extends LabeledIdentified<?>>> getProvider(@NonNull ScalarDatatype datatype) {
        AllValuesProvider<? extends LabeledIdentified<?>> provider = byEquals.get(datatype);
        if (provider != null) {
            return Optional.of(provider);
        }
        for (PrefixedRegistration registration : byPrefix) {
            if (datatype.hasPrefix(registration.prefix())) {
                // Example: prefix "VAL" and datatype "VALZEME" call the function with "ZEME". A
                // null result becomes empty, and the loop still returns here, so later prefixes
                // are not tried.
                return Optional.ofNullable(registration.providerByRestOfName().apply(datatype.getName().substring(registration.prefix().length())));
            }
        }
        return Optional.empty();
    }

    /**
     * Registrovany poskytovatel, pokud je primo ciselnikem (umi nacist hodnotu podle id).
     */
    public Optional<Codebook<? extends LabeledIdentified<?>, ?>> getCodebook(@NonNull ScalarDatatype datatype) {
        // Only providers that are Codebook instances pass the filter; any other provider gives
        // empty, just like a datatype with no registration.
        return getProvider(datatype)
                .filter(Codebook.class::isInstance)
                .map(provider -> (Codebook<? extends LabeledIdentified<?>, ?>) provider);
    }

    private record PrefixedRegistration(@NonNull String prefix, @NonNull Function<String, AllValuesProvider<? extends LabeledIdentified<?>>> providerByRestOfName) {
    }
}
