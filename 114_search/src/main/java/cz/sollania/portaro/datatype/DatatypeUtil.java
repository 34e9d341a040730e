package cz.sollania.portaro.datatype;

import cz.sollania.portaro.CoreConstants;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

/**
 * Pravidla vysledneho datoveho typu vypoctu nad ciselnymi typy (NUMBER = 0 desetinnych mist,
 * NUMBER_DECIMAL_2/4/6 = 2/4/6 mist).
 */
public class DatatypeUtil {

    public static boolean isNumber(@NonNull ScalarDatatype datatype) {
        return CoreConstants.Datatype.NUMBER_DATATYPES.contains(datatype);
    }

    /**
     * Nejpresnejsi (nejvic desetinnych mist) z ciselnych typu.
     */
    public static ScalarDatatype getMostPreciseDatatype(@NonNull Collection<ScalarDatatype> datatypes) {
        return requireNumbers(datatypes).stream()
                .max(Comparator.comparing(CoreConstants.Datatype::datatypeToScale))
                .orElseThrow(() -> new IllegalArgumentException("No datatypes given"));
    }

    /**
     * Nejmene presny (nejmin desetinnych mist) z ciselnych typu.
     */
    public static ScalarDatatype getLessPreciseDatatype(@NonNull Collection<ScalarDatatype> datatypes) {
        // one datatype (e.g. TEXT of all the field types a link may take its value from) is its own
        if (new LinkedHashSet<>(datatypes).size() == 1) {
            return datatypes.iterator().next();
        }
        return requireNumbers(datatypes).stream()
                .min(Comparator.comparing(CoreConstants.Datatype::datatypeToScale))
                .orElseThrow(() -> new IllegalArgumentException("No datatypes given"));
    }

    /**
     * Typ se souctem desetinnych mist (jako u soucinu: 1,5 * 2,25 = 3,375), nejvyse NUMBER_DECIMAL_6.
     */
    public static ScalarDatatype getSumPrecisionDatatype(@NonNull Collection<ScalarDatatype> datatypes) {
        int scaleSum = requireNumbers(datatypes).stream().mapToInt(CoreConstants.Datatype::datatypeToScale).sum();
        return CoreConstants.Datatype.scaleToDatatype(scaleSum);
    }

    /**
     * Jsou-li vsechny typy ciselne, vrati nejpresnejsi z nich, jinak musi byt vsechny stejne.
     */
    public static ScalarDatatype getMostPreciseDatatypeIfNumberOrRequireSingleUniqueDatatype(@NonNull List<ScalarDatatype> datatypes, @NonNull String functionName) {
        if (datatypes.isEmpty()) {
            throw new IllegalArgumentException("No operand datatypes of %s".formatted(functionName));
        }
        if (datatypes.stream().allMatch(DatatypeUtil::isNumber)) {
            return getMostPreciseDatatype(datatypes);
        }
        Set<ScalarDatatype> unique = new LinkedHashSet<>(datatypes);
        if (unique.size() != 1) {
            throw new IllegalStateException("Operands of %s have different datatypes %s".formatted(functionName, unique));
        }
        return unique.iterator().next();
    }

    private static Collection<ScalarDatatype> requireNumbers(Collection<ScalarDatatype> datatypes) {
        datatypes.stream()
                .filter(datatype -> !isNumber(datatype))
                .findFirst()
                .ifPresent(datatype -> {
                    throw new IllegalArgumentException("Datatype %s is not a number datatype".formatted(datatype));
                });
        return datatypes;
    }
}
