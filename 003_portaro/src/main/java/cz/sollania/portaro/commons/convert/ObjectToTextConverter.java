/*
 * Turns any non-null object into a Text. A Labeled object supplies its own text, and anything else
 * is wrapped as native text built from its toString.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;

import org.springframework.core.convert.converter.Converter;

public class ObjectToTextConverter implements Converter<Object, Text> {

    @Override
    @lombok.NonNull
    public Text convert(@lombok.NonNull Object source) {
        return (source instanceof Labeled) ?
                ((Labeled) source).getText() :
                Texts.ofNative(source.toString());
    }

}
