package cz.sollania.portaro.search.facet;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.sorting.SortingItem;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Facet type (row of def_rez); equal by id only.
 */
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class FacetType implements NamedLabeledIdentified<Integer>, Ordered {

    @EqualsAndHashCode.Include
    @NonNull Integer id;
    @NonNull String name;
    @NonNull Integer order;
    @Nullable String definition;
    @NonNull FacetDefinitionType definitionType;
    boolean exemplarType;
    boolean enabled;
    @NonNull SortingItem sorting;
    @NonNull FacetScope scope;
    @NonNull ScalarDatatype datatype;

    /**
     * Message-coded label "hledani.facet.{name}", falling back to the name itself.
     */
    @Override
    public Text getText() {
        return Texts.ofMessageCodedOrNativeOrEmptyNative(String.format("hledani.facet.%s", getName()), getName());
    }

    /**
     * Search field with the name of this facet as its id.
     */
    public SearchField toSearchField() {
        return new BasicSearchField(getName(), getText(), datatype, "Facet");
    }

}
