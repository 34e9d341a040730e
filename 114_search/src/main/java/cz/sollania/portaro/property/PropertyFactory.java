package cz.sollania.portaro.property;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.property.SimpleProperty;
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

    /**
     * Creates search parameter property which is set only from code: no datatype and no java type,
     * so it is not offered to the frontend nor parsed from request parameters.
     */
    public static <E> SimpleProperty<E> ofNotFrontendSearchProperty(@NonNull String name, @NonNull Text text) {
        return new SimpleProperty<>(name, name, text);
    }
}
