package cz.sollania.portaro.property;

import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.datatype.Datatype;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Property with datatype (for editors and value parsing) and java type (for conversion of values).
 */
public interface JavatypedDatatypedProperty<E> extends Property<E> {

    Datatype getDatatype();

    TypeDescriptor getJavaType();
}
