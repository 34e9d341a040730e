/*
 * Produces a Text for any object: a Labeled object supplies its own text, and anything else is
 * wrapped with Texts.ofNative from its toString(). A null source fails there with
 * NullPointerException.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;

import org.springframework.core.convert.converter.Converter;

public class ObjectToTextConverter implements Converter<Object, Text> {

    @Override
    public Text convert(Object source) {
        if(source instanceof Labeled)
            return ((Labeled)source).getText();
        else
            return Texts.ofNative(source.toString());
    }
}
