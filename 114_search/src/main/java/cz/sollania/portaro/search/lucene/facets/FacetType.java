/*
 * Immutable description of one search facet: name, display order, how and over which records its
 * values are defined, sorting, and value datatype. Lombok @Value generates an all-args constructor
 * in field declaration order. Because datatype is declared last, it is the final argument, and
 * both createDefault and the loader pass it there. Equality and hash code use only the id. The
 * label and the search field are derived from the name.
 */
package cz.sollania.portaro.search.lucene.facets;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.search.facet.FacetDefinitionType;
import cz.sollania.portaro.search.facet.FacetScope;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.sorting.Sorting;

import jakarta.validation.constraints.Size;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldNameConstants;

@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@FieldNameConstants
public class FacetType implements NamedLabeledIdentified<Integer>, Ordered {

    @EqualsAndHashCode.Include
    @NonNull Integer id;
    @NonNull String name;
    @NonNull Integer order;
    @NullableNotBlank String definition;
    @NonNull FacetDefinitionType definitionType;
    boolean exemplarType;
    boolean enabled;
    @NonNull Sorting sorting;
    @NonNull FacetScope scope;

    /**
     * Builds an enabled facet with no definition, the LIST definition type, descending frequency
     * sorting and the combined document-and-authority scope. The trailing "TEXT" argument fills
     * datatype.
     */
    public static FacetType createDefault(Integer id, String name, Integer order) {
        return new FacetType(
                id,
                name,
                order,
                null,
                FacetDefinitionType.LIST,
                false,
                true,
                FacetTypeSorting.SORTING_FREQ_DESC,
                FacetScope.DOCUMENTS_AND_AUTHORITIES,
                "TEXT"
        );
    }

    // Message-coded label "hledani.facet.<name>", falling back to the name itself
    @Override
    public Text getText() {
        return Texts.ofMessageCodedOrNativeOrEmptyNative(String.format("hledani.facet.%s", getName()), getName());
    }

    /**
     * Converts this facet to corresponding search field
     * @return Search field of {@link BasicSearchField} containing name and text from this facet
     */
    public SearchField toSearchField() {
        // The field reuses the fallback label from getText and records "Facet" as its source
        // description.
        return new BasicSearchField(getName(), getText()).withSourceDescription("Facet");
    }

    /*
    Datatype property - free form
     */
    public static final int PROPERTY_DATATYPE_MAX_LENGTH = 20;
    /**
     * Bean Validation enforces this 20-character limit when the object is validated; a null
     * datatype passes the Size check.
     */
    @Size(max = PROPERTY_DATATYPE_MAX_LENGTH)
    @NullableNotBlank String datatype;

}
