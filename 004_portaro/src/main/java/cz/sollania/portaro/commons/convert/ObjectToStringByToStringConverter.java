/*
 * Converts any object to its toString() text, optionally upper-cased and then flattened through
 * StringUtil.flatString. The three options are mutable flags. Chained methods set them on this
 * instance and return it, so configure an instance fully before it is shared.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

public class ObjectToStringByToStringConverter<S> implements Converter<S, String> {

    private boolean throwingWhenNullSource = false;
    private boolean uppercasing = false;
    private boolean flatting = false;

    public ObjectToStringByToStringConverter<S> uppercasing() {
        uppercasing = true;
        return this;
    }

    public ObjectToStringByToStringConverter<S> flatting() {
        flatting = true;
        return this;
    }

    public ObjectToStringByToStringConverter<S> throwingWhenNullSource() {
        throwingWhenNullSource = true;
        return this;
    }

    @Override
    public String convert(@Nullable S source) {
        // A null source yields null unless throwingWhenNullSource() was called; in that case
        // EmptySourceForConversionException is thrown.
        if(source == null) {
            if(throwingWhenNullSource)
                throw new EmptySourceForConversionException(ObjectToStringByToStringConverter.class);
            else
                return null;
        }

        String s = source.toString();

        if(s == null)
            return null;

        // Upper-casing runs before flattening, so flatString receives the upper-cased text.
        if(uppercasing)
            s = s.toUpperCase();

        if(flatting)
            s = StringUtil.flatString(s);

        return s;
    }
}
