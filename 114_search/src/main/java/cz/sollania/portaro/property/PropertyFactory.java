package cz.sollania.portaro.property;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.datatype.Datatype;

import java.util.function.UnaryOperator;

import lombok.NonNull;

import org.springframework.core.convert.TypeDescriptor;

public class PropertyFactory {

    /**
     * Creates search parameter property with no default and no value modifier.
     */
    public static <E> ImplementedJavatypedDatatypedProperty<E> ofSearchProperty(@NonNull String name, @NonNull Text text, @NonNull Datatype datatype, @NonNull TypeDescriptor javaType) {
        return new ImplementedJavatypedDatatypedProperty<>(name, text, datatype, javaType, null, UnaryOperator.identity());
    }
}
