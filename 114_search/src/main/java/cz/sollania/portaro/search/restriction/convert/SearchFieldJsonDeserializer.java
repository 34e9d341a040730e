/*
 * Reads a search field from a JSON string token by passing the text to the loader as an id and
 * returning what the loader gives back.
 */
package cz.sollania.portaro.search.restriction.convert;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.search.field.SearchField;

import java.io.IOException;

import lombok.NonNull;

public class SearchFieldJsonDeserializer extends StdScalarDeserializer<SearchField> {
    @NonNull
    private final ByIdLoadable<SearchField, String> searchFieldLoader;

    /**
     * vc becomes the handled type, whose name appears in the conversion error message.
     */
    public SearchFieldJsonDeserializer(Class<?> vc, ByIdLoadable<SearchField, String> searchFieldLoader) {
        super(vc);
        this.searchFieldLoader = searchFieldLoader;
    }

    /**
     * Numbers, objects, arrays and JSON null all fail with IllegalStateException. Any exception
     * from the loader is wrapped in a RuntimeException that names the input text and the handled
     * type, with the cause kept.
     */
    public SearchField deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        if (jp.getCurrentToken() != JsonToken.VALUE_STRING) {
            throw new IllegalStateException("Only string search fields are supported, but wanted " + jp.toString());
        } else {
            SearchField searchField;
            try {
                String stringFieldName = jp.getText();
                searchField = (SearchField) this.searchFieldLoader.getById(stringFieldName);
            } catch (Exception e) {
                throw new RuntimeException(String.format("Problem while conversion of %s to type %s", jp.getText(), this.handledType().getName()), e);
            }

            return searchField;
        }
    }
}
