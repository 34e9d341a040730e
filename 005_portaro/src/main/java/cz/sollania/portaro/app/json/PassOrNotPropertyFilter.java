package cz.sollania.portaro.app.json;

import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.PropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;

/**
 * Jackson filter deciding per property whether it is written at all; subclasses decide in
 * {@link #include(PropertyWriter)}, bean properties are decided the same way.
 */
public abstract class PassOrNotPropertyFilter extends SimpleBeanPropertyFilter {

    @Override
    protected boolean include(BeanPropertyWriter writer) {
        return include((PropertyWriter) writer);
    }

    @Override
    protected abstract boolean include(PropertyWriter writer);
}
