/*
 * Maps a field's scalar datatype to the structured datatype that describes its values. It first
 * checks for a codebook of acceptable values, then matches fixed datatypes, name prefixes and
 * exact names. getByScalarDatatype returns null for an unmatched datatype, and its callers differ
 * in the fallback: get logs a warning and uses unrestricted simple text, while getByDatatype uses
 * the same text silently and wraps list datatypes. Some known datatypes throw instead, and that
 * exception reaches every caller.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.ListDatatype;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.datatype.structured.BooleanStructuredDatatype;
import cz.sollania.portaro.datatype.structured.CodeTextStructuredDatatype;
import cz.sollania.portaro.datatype.structured.CodebookValueStructuredDatatype;
import cz.sollania.portaro.datatype.structured.DateStructuredDatatype;
import cz.sollania.portaro.datatype.structured.DatetimeRangeStructuredDatatype;
import cz.sollania.portaro.datatype.structured.DatetimeStructuredDatatype;
import cz.sollania.portaro.datatype.structured.DecimalNumberStructuredDatatype;
import cz.sollania.portaro.datatype.structured.IntegerNumberStructuredDatatype;
import cz.sollania.portaro.datatype.structured.ListStructuredDatatype;
import cz.sollania.portaro.datatype.structured.ScalarStructuredDatatype;
import cz.sollania.portaro.datatype.structured.SimpleTextStructuredDatatype;
import cz.sollania.portaro.datatype.structured.StructuredDatatype;
import cz.sollania.portaro.datatype.structured.UrlStructuredDatatype;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.detail.datatype.FieldA8StructuredDatatype;
import cz.sollania.portaro.record.detail.datatype.FieldD7StructuredDatatype;
import cz.sollania.portaro.record.detail.datatype.FieldD8StructuredDatatype;
import cz.sollania.portaro.record.detail.datatype.FieldStructuredDatatypeLoader;
import cz.sollania.portaro.record.detail.datatype.IsbnStructuredDatatype;
import cz.sollania.portaro.record.detail.datatype.IssnStructuredDatatype;
import cz.sollania.portaro.record.edit.EditableFieldType;

import java.util.Arrays;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
@RequiredArgsConstructor
public class DatatypeResolvingFieldStructuredDatatypeLoader implements FieldStructuredDatatypeLoader {

    /**
     * Returns a provider of acceptable values for a datatype, or null when the datatype is not a
     * codebook; a non-null result wins over every other mapping.
     */
    @NonNull
    private final ByIdLoadable<@Nullable AllValuesProvider<? extends LabeledIdentified<?>>, ScalarDatatype> acceptableValuesProviderLoader;

    /**
     * Only a null mapping falls back to text; an UnsupportedOperationException from
     * getByScalarDatatype propagates to the caller.
     */
    @Override
    public ScalarStructuredDatatype get(EditableFieldType<?> fieldType) {
        ScalarDatatype valueDatatype = fieldType.getValueDatatypeOrThrow();
        Optional<ScalarStructuredDatatype> structuredDatatype = getByScalarDatatypeOpt(valueDatatype);
        if (structuredDatatype.isEmpty()) {
            // The warning identifies the field type and its datatype, and the field is then
            // described as unrestricted simple text.
            log.warn("Field type {} has unsupported datatype {}", fieldType.getFieldTypeId(), valueDatatype);
            return SimpleTextStructuredDatatype.unrestricted();
        }
        return structuredDatatype.get();
    }

    /**
     * A ListDatatype is resolved by its nested scalar datatype and wrapped in
     * ListStructuredDatatype. A list of NUMBER gives a list of unrestricted integers, and a list
     * of an unmatched datatype gives a list of simple text. Any other Datatype must be a
     * ScalarDatatype, because the cast otherwise throws ClassCastException.
     */
    public @Nullable StructuredDatatype getByDatatype(Datatype datatype) {
        boolean isNested = datatype instanceof ListDatatype;
        ScalarDatatype scalarDatatype = isNested ? ((ListDatatype) datatype).getNestedDatatype() : (ScalarDatatype) datatype;
        ScalarStructuredDatatype byScalarDatatype = getByScalarDatatypeOpt(scalarDatatype).orElseGet(() -> SimpleTextStructuredDatatype.unrestricted());
        return isNested
            ? new ListStructuredDatatype(byScalarDatatype)
            : byScalarDatatype;
    }

    /**
     * Wraps only a null result as empty; exceptions thrown by the mapping pass through unchanged.
     */
    public Optional<ScalarStructuredDatatype> getByScalarDatatypeOpt(ScalarDatatype scalarDatatype) {
        return Optional.ofNullable(getByScalarDatatype(scalarDatatype));
    }

    /**
     * Checks run top to bottom and the first match wins, so a datatype with acceptable values
     * becomes a codebook even when it equals one of the base datatypes below.
     */
    public @Nullable ScalarStructuredDatatype getByScalarDatatype(ScalarDatatype scalarDatatype) {
        // codebook
        AllValuesProvider<? extends LabeledIdentified<?>> acceptableValuesProvider = acceptableValuesProviderLoader.getById(scalarDatatype);
        if (acceptableValuesProvider != null) {
            return new CodebookValueStructuredDatatype(scalarDatatype.getName(), acceptableValuesProvider);
        }
        // base datatypes
        if (scalarDatatype.equals(CoreConstants.Datatype.BOOLEAN)) {
            return BooleanStructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER)) {
            return IntegerNumberStructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_2)) {
            return DecimalNumberStructuredDatatype.unrestrictedScale2();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_4)) {
            return DecimalNumberStructuredDatatype.unrestrictedScale4();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.NUMBER_DECIMAL_6)) {
            // Unlike unmatched datatypes, this and the other throwing branches do not yield null,
            // so neither get nor getByDatatype can fall back to text for them.
            throw new UnsupportedOperationException("Unsupported datatype " + scalarDatatype);
        } else if (scalarDatatype.equals(CoreConstants.Datatype.DATE)) {
            return DateStructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.DATETIME)) {
            return DatetimeStructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.DATE_RANGE)) {
            throw new UnsupportedOperationException("Unsupported datatype " + scalarDatatype);
        } else if (scalarDatatype.equals(CoreConstants.Datatype.DATETIME_RANGE)) {
            return DatetimeRangeStructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.VELOCITY_TEMPLATE)) {
            return CodeTextStructuredDatatype.unrestrictedVelocity();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.MARKDOWN)) {
            return CodeTextStructuredDatatype.unrestrictedMarkdown();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.TEXT)) {
            return SimpleTextStructuredDatatype.unrestricted();
        } else if (scalarDatatype.hasPrefix("FRZ")) {
            // The autocomplete URL is built from the full datatype name, so a name FRZ_X gives
            // /api/autocomplete/FRZ_X.
            return SimpleTextStructuredDatatype.unrestricted()
                .withAutocompleteDataUrl("/api/autocomplete/" + scalarDatatype.getName());
        } // portaro datatypes
        else if (scalarDatatype.equals(RecordConstants.Datatype.ISBN)) {
            return IsbnStructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(RecordConstants.Datatype.ISSN)) {
            return IssnStructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.URL)) {
            return UrlStructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(RecordConstants.Datatype.FIELD_D7)) {
            return FieldD7StructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(RecordConstants.Datatype.FIELD_D8)) {
            return FieldD8StructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(RecordConstants.Datatype.FIELD_A8)) {
            return FieldA8StructuredDatatype.unrestricted();
        } else if (scalarDatatype.equals(CoreConstants.Datatype.YEAR)) {
            throw new UnsupportedOperationException("Unsupported datatype " + scalarDatatype);
        } else if (scalarDatatype.equals(CoreConstants.Datatype.TIME_RANGE_MINUTES)) {
            throw new UnsupportedOperationException("Unsupported datatype " + scalarDatatype);
        } else if (scalarDatatype.equals(CoreConstants.Datatype.RANGE_YEAR)) {
            throw new UnsupportedOperationException("Unsupported datatype " + scalarDatatype);
        } else if (scalarDatatype.hasPrefix("FILE")) {
            return SimpleTextStructuredDatatype.unrestricted();
        } else if (Arrays.asList("FILEPATH", "PROPOJ").contains(scalarDatatype.getName())) {
            return SimpleTextStructuredDatatype.unrestricted();
        } // binding datatypes
        else if (scalarDatatype.getName().equals("binding.user.firstname") || scalarDatatype.getName().equals("binding.user.lastname")) {
            return SimpleTextStructuredDatatype.unrestricted();
        }

        return null;
    }

}
