/*
 * Picks the form editor for a field's datatype, or returns empty when none fits. A list datatype
 * is unwrapped to its scalar item type. If the acceptable-values loader resolves the item's name,
 * a scalar gets a single-choice editor and a list gets a multi-choice editor. Other list types
 * recurse on the item type and wrap its editor in a list editor. Scalars are then matched in order
 * against the autocomplete prefix, the record resolver, the file prefix, built-in types,
 * ISBN/ISSN, two field aliases and text-like types.
 */
package cz.sollania.portaro.core.editor;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.ListDatatype;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.autocomplete.AutocompleteValueEditor;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.form.editor2.html.HtmlValueEditor;
import cz.sollania.portaro.form.editor2.list.ListValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.number.NumberValueEditor;
import cz.sollania.portaro.form.editor2.range.RangeValueEditor;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditValueEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.velocitytemplate.VelocityTemplateValueEditor;
import cz.sollania.portaro.form.editor2.year.YearValueEditor;
import cz.sollania.portaro.record.RecordConstants;

import java.time.Year;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class DispatchingValueEditorByDatatypeLoader implements ValueEditorByDatatypeLoader {

    @NonNull
    private final ByIdLoadable<AllValuesProvider<? extends LabeledIdentified<?>>, String> acceptableValuesProviderLoader;

    @NonNull
    private final ValueEditorByDatatypeResolver<?> recordValueEditorByDatatypeResolver;

    @Override
    public Optional<ValueEditor<?, ?, ?>> getEditor(@NonNull Datatype datatype) {
        boolean isNested = datatype instanceof ListDatatype;
        // Any datatype that is neither a ListDatatype nor a ScalarDatatype fails this cast with
        // ClassCastException.
        ScalarDatatype scalarDatatype = isNested ? ((ListDatatype) datatype).getNestedDatatype() : (ScalarDatatype)datatype;
        String scalarDatatypeName = scalarDatatype.getName();

        // The lookup always uses the scalar item's name, so a list of coded values is resolved
        // through the same provider as a single value.
        AllValuesProvider<? extends LabeledIdentified<?>> acceptableValuesProvider = this.acceptableValuesProviderLoader.getById(scalarDatatypeName);
        if (acceptableValuesProvider != null) {
            if (scalarDatatypeName.startsWith("VAL")) {} // konstanty
            if (scalarDatatypeName.startsWith("EDV")) {}
            if (scalarDatatypeName.startsWith("EXT")) {} // externí číselníky
            if (scalarDatatypeName.equals("VAL_STAVZ")) {}
            // A repeatable field lets the user pick several of the provider's values; a
            // non-repeatable one takes a single value.
            if (isNested) { // opakovatelný
                MultipleAcceptableValueEditor<?> acceptableValuesEditor = MultipleAcceptableValueEditor.getEmptyEditor(acceptableValuesProvider);
                return Optional.of(acceptableValuesEditor);
            } else { // neopakovatelný
                SingleAcceptableValueEditor<?> acceptableValuesEditor = SingleAcceptableValueEditor.getEmptyEditor(acceptableValuesProvider);
                return Optional.of(acceptableValuesEditor);
            }
        }

        if (isNested) { // všechny hodnoty převedeny na "list" editor opakovatelného pole
            // Reached only when no provider matched the item. The item editor is built by this
            // same method, and an empty result stays empty instead of producing a list editor
            // without a sub-editor.
            Datatype nestedDatatype = ((ListDatatype) datatype).getNestedDatatype();
            Optional<ValueEditor<?, ?, ?>> listItemEditor = this.getEditor(nestedDatatype);
            return listItemEditor.map(valueEditor -> ListValueEditor.getEmptyEditor().withSubEditor(valueEditor));
        }

        // The datatype name is appended as is to the autocomplete path, giving each FRZ datatype
        // its own remote data source.
        if (scalarDatatypeName.startsWith("FRZ")) { // našeptávač s daty načítanými ze serveru
            return Optional.of(AutocompleteValueEditor.getEmptyEditor().withRemoteDataSourceUrl("/api/autocomplete/" + scalarDatatypeName));
        }

        // vazby
        Optional<? extends ValueEditor<?, ?, ?>> recordValueEditor = this.recordValueEditorByDatatypeResolver.getEditor(scalarDatatype);
        // The record resolver is asked before the file and built-in checks, so it can claim any
        // scalar not caught by a provider or the FRZ prefix. Its wildcard result is rewrapped to
        // fit the return type.
        if (recordValueEditor.isPresent()) {
            return Optional.of(recordValueEditor.get());
        }

        // Any name with the FILE prefix is edited as plain text.
        if (scalarDatatypeName.startsWith("FILE")) {
            return Optional.of(TextValueEditor.getEmptyEditor());
        }

        if (scalarDatatype.equals(CoreConstants.Datatype.BOOLEAN)) {
            return Optional.of(BooleanValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER)) {
            return Optional.of(NumberValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.YEAR)) {
            return Optional.of(YearValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.DATE)) {
            return Optional.of(DateValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.DATETIME)) {
            return Optional.of(DateValueEditor.getEmptyEditor().withMaximumGranularity(DateValueEditorGranularity.DATE_AND_TIME));
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.RANGE_YEAR)) {
            // The range runs from 0 to the current calendar year, read from the system clock on
            // each call, so the upper bound moves forward with each new year.
            return Optional.of(RangeValueEditor.getEmptyEditor().withExtremes(0, Year.now().getValue()).withExtremesAsNull(true));
        }

        if (RecordConstants.Datatype.ISBN.equals(scalarDatatype)) {
            // Length 17 fits a 13-digit ISBN with four hyphens, as in 978-0-306-40615-7; the
            // pattern constant does the format check.
            return Optional.of(TextValueEditor.getEmptyEditor().withMaxLength(17).withPatternValidation(RecordConstants.ISBN_10_OR_13_WITH_OPTIONAL_MINUSES));
        }
        if (RecordConstants.Datatype.ISSN.equals(scalarDatatype)) {
            // Length 9 fits the eight ISSN characters plus the hyphen, as in 0317-8471.
            return Optional.of(TextValueEditor.getEmptyEditor().withMaxLength(9).withPatternValidation(RecordConstants.ISSN_8));
        }
        if (scalarDatatypeName.equals("POLE7")) {
            // The raw cast lets the search-or-edit editor be passed to aliasOrThrow, which tags it
            // with the FIELD7 alias. POLE8 below does the same with FIELD8.
            return Optional.of(ValueEditorAliasType.aliasOrThrow((ValueEditor) SearchOrEditValueEditor.getEmptyEditor(), ValueEditorAliasType.FIELD7));
        }
        if (scalarDatatypeName.equals("POLE8")) {
            return Optional.of(ValueEditorAliasType.aliasOrThrow((ValueEditor) SearchOrEditValueEditor.getEmptyEditor(), ValueEditorAliasType.FIELD8));
        }

        // Text and URL are matched as datatypes, while FILEPATH and PROPOJ are matched by name.
        if (Set.of(CoreConstants.Datatype.TEXT, CoreConstants.Datatype.URL).contains(scalarDatatype)
                || Arrays.asList("FILEPATH", "PROPOJ").contains(scalarDatatypeName)) {
            return Optional.of(TextValueEditor.getEmptyEditor());
        }

        if (scalarDatatype.equals(CoreConstants.Datatype.VELOCITY_TEMPLATE)) {
            return Optional.of(VelocityTemplateValueEditor.getEmptyEditor());
        }

        if (scalarDatatype.equals(CoreConstants.Datatype.HTML)) {
            return Optional.of(HtmlValueEditor.getEmptyEditor());
        }

        // Empty means no editor is known for this datatype. For a list item, it also makes the
        // list branch above return empty.
        return Optional.empty();
    }
}
