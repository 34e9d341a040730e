package cz.sollania.portaro.datatype;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Datatype of single value, given by its name. Java type is the type of values (e.g. Fond),
 * java id type is the type of their ids, if values are identified (e.g. Integer). Equal by name.
 */
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ScalarDatatype implements Datatype {

    @EqualsAndHashCode.Include
    @NonNull String name;
    @NonNull Class<?> javaType;
    @Nullable Class<?> javaIdType;

    public ScalarDatatype(@NonNull String name) {
        this(name, Object.class, null);
    }

    public ScalarDatatype(@NonNull String name, @NonNull Class<?> javaType, @Nullable Class<?> javaIdType) {
        this.name = name;
        this.javaType = javaType;
        this.javaIdType = javaIdType;
    }

    public static ScalarDatatype scalar(@NonNull String name, @NonNull Class<?> javaType) {
        return new ScalarDatatype(name, javaType, null);
    }

    /**
     * Datatype whose name is composed of group prefix and group member id (e.g. "Indicator_" + "d245.1").
     */
    public static ScalarDatatype scalarSplitted(@NonNull String prefix, @NonNull String suffix, @NonNull Class<?> javaType) {
        return new ScalarDatatype(prefix + suffix, javaType, null);
    }

    public boolean hasPrefix(@NonNull String prefix) {
        return name.startsWith(prefix);
    }

    /**
     * Group of datatypes is given by the name prefix (e.g. "VAL" for all VALxxx codebooks).
     */
    public boolean isOfGroup(@NonNull String group) {
        return hasPrefix(group);
    }

    @Override
    public String toString() {
        return name;
    }
}
