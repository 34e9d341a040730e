/*
 * Chooses a form value editor for a datatype and returns it configured, or empty when no branch
 * matches. A list datatype is unwrapped to its item scalar type, and if the injected loader yields
 * an acceptable-values provider for that scalar, a single or multiple choice editor wins over
 * every other rule. Otherwise a list gets a list editor that wraps the editor resolved recursively
 * for its item type. A scalar walks an ordered chain of prefix, equality and name checks, and the
 * first match returns.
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

@Slf4j
@RequiredArgsConstructor
public class DispatchingValueEditorByDatatypeLoader implements ValueEditorByDatatypeLoader {
    /**
     * Accepts digits with an optional fraction of one or two places: "12", "12.5" and "12.50"
     * match, while "12.345", ".5" and "-1" do not. The four-place pattern below differs only in
     * allowing up to four fraction digits.
     */
    public static final String NUMBER_DECIMAL_2_PATTERN_REGEX = "^\\d+(?:\\.\\d{1,2})?$";
    public static final String NUMBER_DECIMAL_2_PLACEHOLDER = "0.00";
    public static final String NUMBER_DECIMAL_4_PATTERN_REGEX = "^\\d+(?:\\.\\d{1,4})?$";
    public static final String NUMBER_DECIMAL_4_PLACEHOLDER = "0.0000";

    /**
     * Looked up by the scalar datatype; a non-null result means the values come from a fixed set,
     * which switches the editor to a choice control.
     */
    @NonNull
    private final ByIdLoadable<@Nullable AllValuesProvider<? extends LabeledIdentified<?>>, ScalarDatatype> acceptableValuesProviderLoader;
    

    @Override
    @SuppressWarnings({"unchecked", "rawtypes", "ConstantValue"})
    public Optional<ValueEditor<?, ?, ?>> getEditor(@NonNull Datatype datatype) {
        // Any datatype that is not a list is cast to ScalarDatatype, so a datatype of another kind
        // fails here with a ClassCastException.
        boolean isNested = datatype instanceof ListDatatype;
        ScalarDatatype scalarDatatype = isNested ? ((ListDatatype) datatype).getNestedDatatype() : (ScalarDatatype) datatype;

        // The provider check runs before the list branch, so a list of choosable values becomes
        // one multi-select editor rather than a list of single-select editors.
        AllValuesProvider<? extends LabeledIdentified<?>> acceptableValuesProvider = acceptableValuesProviderLoader.getById(scalarDatatype);
        if (acceptableValuesProvider != null) {
            if (isNested) {
                MultipleAcceptableValueEditor<?> acceptableValuesEditor = MultipleAcceptableValueEditor.getEmptyEditor((AllValuesProvider) acceptableValuesProvider);
                return Optional.of(acceptableValuesEditor);
            }

            SingleAcceptableValueEditor<?> acceptableValuesEditor = SingleAcceptableValueEditor.getEmptyEditor((AllValuesProvider) acceptableValuesProvider);
            return Optional.of(acceptableValuesEditor);
        }

        // Reached only for lists whose item type has no provider; the recursive call takes the
        // scalar path, and an item type with no editor leaves the whole list without one.
        if (isNested) {
            Datatype nestedDatatype = ((ListDatatype) datatype).getNestedDatatype();
            Optional<ValueEditor<?, ?, ?>> listItemEditor = getEditor(nestedDatatype);
            return listItemEditor.map(valueEditor -> ((ListValueEditor) ListValueEditor.getEmptyEditor())
                    .withSubEditor(valueEditor));
        }

        // Prefix checks come before the equality checks, so a datatype with one of these prefixes
        // never reaches the branches below; the autocomplete URL ends with the full datatype name.
        if (scalarDatatype.hasPrefix("FRZ")) {
            return Optional.of(AutocompleteValueEditor.getEmptyEditor()
                    .withRemoteDataSourceUrl("/api/autocomplete/" + scalarDatatype.getName()));
        }

        if (scalarDatatype.hasPrefix("FILE")) {
            return Optional.of(TextValueEditor.getEmptyEditor());
        }

        if (scalarDatatype.equals(CoreConstants.Datatype.BOOLEAN)) {
            return Optional.of(BooleanValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER)) {
            return Optional.of(NumberValueEditor.getEmptyEditor());
        }
        // Each decimal editor pairs a placeholder that shows the expected number of places with
        // the matching pattern constant.
        if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_2)) {
            return Optional.of(NumberValueEditor.getEmptyEditor()
                    .withOptions(NumberValueEditorOptions.getDecimal2Options())
                    .withPlaceholder(Texts.ofNative(NUMBER_DECIMAL_2_PLACEHOLDER))
                    .withPatternValidation(NUMBER_DECIMAL_2_PATTERN_REGEX));
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_4)) {
            return Optional.of(NumberValueEditor.getEmptyEditor()
                    .withOptions(NumberValueEditorOptions.getDecimal2Options())
                    .withPlaceholder(Texts.ofNative(NUMBER_DECIMAL_4_PLACEHOLDER))
                    .withPatternValidation(NUMBER_DECIMAL_4_PATTERN_REGEX));
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_6)) {
            // Unlike an unknown datatype, which yields an empty result, this precision makes the
            // call throw.
            throw new UnsupportedOperationException("Number with precision 6 is not supported");
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.YEAR)) {
            return Optional.of(YearValueEditor.getEmptyEditor());
        }
        // DATE limits the picker to the date alone, while DATETIME below raises the granularity to
        // include time and sets its own view format.
        if (scalarDatatype.equals(CoreConstants.Datatype.DATE)) {
            return Optional.of(DateValueEditor.getEmptyEditor()
                    .withOnlyDate(true));
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.DATETIME)) {
            return Optional.of(DateValueEditor.getEmptyEditor()
                    .withMaximumGranularity(DateValueEditorGranularity.DATE_AND_TIME)
                    .withViewFormat("d.L.y H:mm"));
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.DATETIME_RANGE)) {
            return Optional.of(DateRangeValueEditor.getEmptyEditor()
                    .withGranularity(DateValueEditorGranularity.DATE_ONLY));
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.TIME_RANGE_MINUTES)) {
            return Optional.of(TextValueEditor.getEmptyEditor());
        }
        // The upper bound is the current year, read from the system clock on each call, so an
        // editor built after a year change gets a higher maximum.
        if (scalarDatatype.equals(CoreConstants.Datatype.RANGE_YEAR)) {
            return Optional.of(RangeValueEditor.getEmptyEditor()
                    .withExtremes(0, Year.now().getValue())
                    .withExtremesAsNull(true));
        }

        if (scalarDatatype.equals(RecordConstants.Datatype.ISBN)) {
            // Seventeen characters leave room for a 13-digit ISBN with four separators, such as
            // 978-80-1234-567-8; the pattern also accepts the 10-digit form.
            return Optional.of(TextValueEditor.getEmptyEditor()
                    .withMaxLength(17)
                    .withPatternValidation("^(?:ISBN(?:-1[03])?:? )?(?=[0-9X]{10}$|(?=(?:[0-9]+[- ]){3})[- 0-9X]{13}$|97[89][0-9]{10}$|(?=(?:[0-9]+[- ]){4})[- 0-9X]{17}$)(?:97[89][- ]?)?[0-9]{1,5}[- ]?[0-9]+[- ]?[0-9]+[- ]?[0-9X]$"));
        }
        // Nine characters fit an eight-digit ISSN with its hyphen, such as 1234-5678.
        if (scalarDatatype.equals(RecordConstants.Datatype.ISSN)) {
            return Optional.of(TextValueEditor.getEmptyEditor()
                    .withMaxLength(9)
                    .withPatternValidation(Issn8Validator.REGEX));
        }
        if (scalarDatatype.equals(RecordConstants.Datatype.FIELD_D7)) {
            // These three datatypes share the search-or-edit editor and differ only in the alias
            // type passed to aliasOrThrow.
            return Optional.of(ValueEditorAliasType.aliasOrThrow(SearchOrEditValueEditor.getEmptyEditor(), ValueEditorAliasType.FIELD7));
        }
        if (scalarDatatype.equals(RecordConstants.Datatype.FIELD_D8)) {
            return Optional.of(ValueEditorAliasType.aliasOrThrow(SearchOrEditValueEditor.getEmptyEditor(), ValueEditorAliasType.FIELD8));
        }
        if (scalarDatatype.equals(RecordConstants.Datatype.FIELD_A8)) {
            return Optional.of(ValueEditorAliasType.aliasOrThrow(SearchOrEditValueEditor.getEmptyEditor(), ValueEditorAliasType.AUTHORITY_FIELD8));
        }
        // Text and URL are matched by constant, while the other two datatypes are matched by their
        // name string.
        if (Set.of(CoreConstants.Datatype.TEXT, CoreConstants.Datatype.URL).contains(scalarDatatype)
                || Arrays.asList("FILEPATH", "PROPOJ").contains(scalarDatatype.getName())) {
            return Optional.of(TextValueEditor.getEmptyEditor());
        }
        if (scalarDatatype.equals(CoreConstants.Datatype.VELOCITY_TEMPLATE)) {
            return Optional.of(VelocityTemplateValueEditor.getEmptyEditor());
        }

        // An empty result means no editor is known for this datatype, and callers must handle its
        // absence.
        return Optional.empty();
    }
}
