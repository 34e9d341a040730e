/*
 * Read side of params layering: values are exposed as a property-keyed map and can be laid under
 * another params object, where they fill only the properties that object lacks.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.property.Property;

import java.util.Map;

import org.springframework.util.Assert;

public interface DefaultGettableSearchParams extends SearchParams {

    Map<Property<?>, Object> asMap();

    /**
     * Copies customParams, then sets each entry of asMap() that the copy does not already have, so
     * custom values win and this object's values act as defaults.
     */
    default <PARAMS extends DefaultSettableSearchParams> PARAMS overwriteWith(PARAMS customParams) {
        DefaultSettableSearchParams newParams = customParams.copy();
        // Guards the unchecked cast in the return line: a copy() result that is not an instance of
        // customParams' class fails here with both class names, not later at the caller.
        Assert.isInstanceOf(customParams.getClass(), newParams, "Copy method must return exactly same type object (%s) but returns %s".formatted(
                customParams.getClass(),
                newParams.getClass()
        ));
        asMap().forEach((property, propertyValue) -> setIfNotContains(newParams, property, propertyValue));

        return (PARAMS) newParams;
    }

    static <E> void setIfNotContains(DefaultSettableSearchParams newParams, Property property, Object defaultValue) {
        if (!newParams.has(property)) {
            newParams.set(property, defaultValue);
        }
    }
}
