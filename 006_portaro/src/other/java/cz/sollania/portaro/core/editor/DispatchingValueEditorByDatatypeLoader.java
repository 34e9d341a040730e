/*
 * Picks a value editor for a datatype. A list datatype is first reduced to its item type. If that
 * scalar type is restricted to acceptable values, the result is a single-choice editor for a
 * scalar or a multiple-choice editor for a list. Otherwise a list gets a list editor wrapping the
 * editor chosen recursively for its item type. A scalar is tested against a chain of name-prefix
 * and equality checks, and the first match returns a configured editor. An unmatched datatype
 * gives an empty Optional, while the six-decimal number type throws instead.
 */
package cz.sollania.portaro.core.editor;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.ListDatatype;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.autocomplete.AutocompleteValueEditor;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.daterange.DateRangeValueEditor;
import cz.sollania.portaro.form.editor2.list.ListValueEditor;
import cz.sollania.portaro.form.editor2.markdown.MarkdownValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.number.NumberValueEditor;
import cz.sollania.portaro.form.editor2.number.NumberValueEditorOptions;
import cz.sollania.portaro.form.editor2.range.RangeValueEditor;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditValueEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.velocitytemplate.VelocityTemplateValueEditor;
import cz.sollania.portaro.form.editor2.year.YearValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.isbn.Issn8Validator;

import java.time.Year;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
@Slf4j
public class DispatchingValueEditorByDatatypeLoader implements ValueEditorByDatatypeLoader {

    /**
     * One or more digits, optionally followed by a dot and one or two digits: "12" and "1.12"
     * match, "1.123" and ".5" do not.
     */
    public static final String NUMBER_DECIMAL_2_PATTERN_REGEX = "^\\d+(?:\\.\\d{1,2})?$"; // 1.12
    public static final String NUMBER_DECIMAL_2_PLACEHOLDER = "0.00";
    /**
     * Same shape as the two-decimal pattern but allowing up to four digits after the dot, so
     * "3.1415" matches and "3.14159" does not.
     */
    public static final String NUMBER_DECIMAL_4_PATTERN_REGEX = "^\\d+(?:\\.\\d{1,4})?$";
    public static final String NUMBER_DECIMAL_4_PLACEHOLDER = "0.0000";

    /**
     * A null result from this loader means the scalar datatype has no acceptable-values
     * restriction and falls through to the editor chain.
     */
    @NonNull private final ByIdLoadable<@Nullable AllValuesProvider<? extends LabeledIdentified<?>>, ScalarDatatype> acceptableValuesProviderLoader;

    @Override
    public Optional<ValueEditor<?, ?, ?>> getEditor(@NonNull Datatype datatype) {
        // A datatype that is not a list must be a ScalarDatatype, otherwise the cast throws
        // ClassCastException.
        boolean isNested = datatype instanceof ListDatatype;
        ScalarDatatype scalarDatatype = isNested ? ((ListDatatype) datatype).getNestedDatatype() : (ScalarDatatype) datatype;
        // For a list the lookup uses the item type, so a list of restricted values becomes one
        // multiple-choice editor rather than a list of single-choice editors.
        AllValuesProvider<? extends LabeledIdentified<?>> acceptableValuesProvider = acceptableValuesProviderLoader.getById(scalarDatatype);
        if (acceptableValuesProvider != null) { // Value is restricted by acceptable values
            if (isNested) {
                MultipleAcceptableValueEditor<?> acceptableValuesEditor = MultipleAcceptableValueEditor.getEmptyEditor(acceptableValuesProvider);
                return Optional.of(acceptableValuesEditor);
            }
            SingleAcceptableValueEditor<?> acceptableValuesEditor = SingleAcceptableValueEditor.getEmptyEditor(acceptableValuesProvider);
            return Optional.of(acceptableValuesEditor);
        }

        if (isNested) {
            // TODO: v budoucnu bude nutné kontrolovat uniqueItems v nastavení datového typu
            Datatype nestedDatatype = ((ListDatatype) datatype).getNestedDatatype();
            // The item type is scalar, so the recursion goes one level deep and repeats the
            // acceptable-values lookup, which is already known to be null. An empty result for the
            // item makes the whole list result empty.
            Optional<ValueEditor<?, ?, ?>> listItemEditor = getEditor(nestedDatatype);
            return listItemEditor.map(valueEditor -> ListValueEditor.getEmptyEditor().withSubEditor(valueEditor));
        }

        // Prefix checks run before the equality checks, so a datatype matching a prefix never
        // reaches the later branches.
        if (scalarDatatype.hasPrefix("FRZ")) {
            // The autocomplete data source URL ends with the datatype name, so each such datatype
            // gets its own endpoint.
            return Optional.of(AutocompleteValueEditor.getEmptyEditor().withRemoteDataSourceUrl("/api/autocomplete/" + scalarDatatype.getName()));
        }
        if (scalarDatatype.hasPrefix("FILE")) {
            return Optional.of(TextValueEditor.getEmptyEditor()); // TODO: add files value editor; for now is used text value editor
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.BOOLEAN)) {
            return Optional.of(BooleanValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER)) {
            return Optional.of(NumberValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_2)) {
            // The placeholder and the regex together steer input toward at most two decimal
            // places.
            return Optional.of(NumberValueEditor.getEmptyEditor()
                    .withOptions(NumberValueEditorOptions.getDecimal2Options())
                    .withPlaceholder(Texts.ofNative(NUMBER_DECIMAL_2_PLACEHOLDER))
                    .withPatternValidation(NUMBER_DECIMAL_2_PATTERN_REGEX)
            );
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_4)) {
            // The placeholder and the regex allow up to four decimal places.
            return Optional.of(NumberValueEditor.getEmptyEditor()
                    .withOptions(NumberValueEditorOptions.getDecimal2Options())
                    .withPlaceholder(Texts.ofNative(NUMBER_DECIMAL_4_PLACEHOLDER))
                    .withPatternValidation(NUMBER_DECIMAL_4_PATTERN_REGEX)
            );
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_6)) {
            // Throwing here, rather than returning empty, makes callers fail instead of treating
            // the type as having no editor.
            throw new UnsupportedOperationException("Number with precision 6 is not supported");
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.YEAR)) {
            return Optional.of(YearValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.DATE)) {
            // Restricts the editor to a date without a time part.
            return Optional.of(DateValueEditor.getEmptyEditor().withOnlyDate(true));
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.DATETIME)) {
            // Allows time down to date-and-time granularity and shows the value as day, month and
            // year followed by hours and minutes.
            return Optional.of(
                    DateValueEditor.getEmptyEditor()
                            .withMaximumGranularity(DateValueEditorGranularity.DATE_AND_TIME)
                            .withViewFormat("d.L.y H:mm")
            );
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.DATETIME_RANGE)) {
            // A range editor whose two ends are picked at date-only granularity.
            return Optional.of(DateRangeValueEditor.getEmptyEditor().withGranularity(DateValueEditorGranularity.DATE_ONLY));
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.TIME_RANGE_MINUTES)) {
            // Values of this type are edited as plain text.
            return Optional.of(TextValueEditor.getEmptyEditor()); // TODO: vytvořit specifického editora
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.RANGE_YEAR)) {
            // The upper extreme is the current year, read on each call, so the allowed range grows
            // as the clock moves on.
            return Optional.of(RangeValueEditor.getEmptyEditor().withExtremes(0, Year.now().getValue()).withExtremesAsNull(true)); // TODO: Zjistit nějaké smysluplnější hranice
        }
        if (scalarDatatype.equals(RecordConstants.Datatype.ISBN)) {
            // 17 characters fit a hyphenated ISBN-13: 13 digits plus 4 separators.
            return Optional.of(TextValueEditor.getEmptyEditor()
                    .withMaxLength(17) // The longest ISBN-13 "978-1-21-234567-8"
                    .withPatternValidation("^(?:ISBN(?:-1[03])?:? )?(?=[0-9X]{10}$|(?=(?:[0-9]+[- ]){3})[- 0-9X]{13}$|97[89][0-9]{10}$|(?=(?:[0-9]+[- ]){4})[- 0-9X]{17}$)(?:97[89][- ]?)?[0-9]{1,5}[- ]?[0-9]+[- ]?[0-9]+[- ]?[0-9X]$")
            ); // TODO: vytvořit specifického editora ?
        }
        if (scalarDatatype.equals(RecordConstants.Datatype.ISSN)) {
            return Optional.of(TextValueEditor.getEmptyEditor()
                    .withMaxLength(9) // The longest ISSN "1234-5678"
                    .withPatternValidation(Issn8Validator.REGEX)
            ); // TODO: vytvořit specifického editora ?
        }
        if (scalarDatatype.equals(RecordConstants.Datatype.FIELD_D7)) {
            SearchOrEditValueEditor emptyEditor = SearchOrEditValueEditor.getEmptyEditor();
            // The three field datatypes below share the same search-or-edit editor and differ only
            // in the alias type they are exposed under.
            return Optional.of(ValueEditorAliasType.aliasOrThrow(emptyEditor, ValueEditorAliasType.FIELD7));
        }
        if (scalarDatatype.equals(RecordConstants.Datatype.FIELD_D8)) {
            SearchOrEditValueEditor emptyEditor = SearchOrEditValueEditor.getEmptyEditor();
            return Optional.of(ValueEditorAliasType.aliasOrThrow(emptyEditor, ValueEditorAliasType.FIELD8));
        }
        if (scalarDatatype.equals(RecordConstants.Datatype.FIELD_A8)) {
            SearchOrEditValueEditor emptyEditor = SearchOrEditValueEditor.getEmptyEditor();
            return Optional.of(ValueEditorAliasType.aliasOrThrow(emptyEditor, ValueEditorAliasType.AUTHORITY_FIELD8));
        }
        // Plain text and URL types, plus the two types matched by name only, all use the plain
        // text editor.
        if (Set.of(CoreConstants.Datatype.TEXT, CoreConstants.Datatype.URL).contains(scalarDatatype) || Arrays.asList("FILEPATH", "PROPOJ").contains(scalarDatatype.getName())) {
            return Optional.of(TextValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.VELOCITY_TEMPLATE)) {
            return Optional.of(VelocityTemplateValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.MARKDOWN)) {
            return Optional.of(MarkdownValueEditor.getEmptyEditor());
        }
        // No branch matched, so the caller gets no editor for this datatype.
        return Optional.empty();
    }

}
