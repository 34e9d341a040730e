package cz.sollania.portaro.search.field;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.ScalarDatatype;

import lombok.NonNull;

/**
 * Search field defined by the library (table opac_search_keys); its id is also the name of the
 * index field it searches in.
 */
public record CustomSearchField(
        @NonNull String id,
        @NonNull ScalarDatatype datatype
) implements SearchField {

    @Override
    public Text text() {
        return Texts.ofMessageCodedOrNativeOrEmptyNative("search.customfield." + id, id);
    }

    @Override
    public String sourceDescription() {
        return "Custom";
    }

    @Override
    public String toString() {
        return id;
    }
}
