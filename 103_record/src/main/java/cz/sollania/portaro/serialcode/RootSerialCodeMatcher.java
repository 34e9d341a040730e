package cz.sollania.portaro.serialcode;

import cz.sollania.portaro.commons.object.Provider;

import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Rozlišuje instalace (produktové řady) podle sériového čísla kořenového oddělení (ini KPWIN/SERIAL).
 */
@RequiredArgsConstructor
public class RootSerialCodeMatcher {

    /**
     * Sériová čísla instalací jednotlivých řad. Kódy instalací nejsou ve zdrojích programu uvedeny,
     * doplňují se zde; dokud je množina prázdná, daná řada se nepozná.
     */
    public static final Set<String> SUTOR_SERIAL_CODES = Set.of();
    public static final Set<String> SYSTIS_SERIAL_CODES = Set.of();
    public static final Set<String> PROVENIO_SERIAL_CODES = Set.of();

    @NonNull private final Provider<@NonNull String> rootSerialCodeProvider;

    /**
     * Všechny instalace Sutor.
     */
    public boolean isSutorAll() {
        return matches(SUTOR_SERIAL_CODES);
    }

    public boolean isSystis() {
        return matches(SYSTIS_SERIAL_CODES);
    }

    public boolean isProvenio() {
        return matches(PROVENIO_SERIAL_CODES);
    }

    private boolean matches(Set<String> serialCodes) {
        return serialCodes.contains(rootSerialCodeProvider.get());
    }

}
