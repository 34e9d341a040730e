package cz.sollania.portaro.localization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import java.io.IOException;

/**
 * Reads a text sent by a client: the client sends texts already localized, so the string is taken
 * as a native (untranslated) text.
 */
public class LocalizedTextDeserializer extends StdDeserializer<Text> {

    public LocalizedTextDeserializer() {
        super(Text.class);
    }

    @Override
    public Text deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return Texts.ofNativeOrEmpty(p.getValueAsString());
    }
}
