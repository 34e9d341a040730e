package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.commons.date.DateToStringConverter;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.marcxml.model.ControlfieldMarcDto;
import cz.sollania.portaro.marcxml.model.DatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.RecordMarcDto;
import cz.sollania.portaro.marcxml.model.SubfieldMarcDto;
import cz.sollania.portaro.object.AcceptableValueGroupItem;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.CompositeField;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldCodeFilter;
import cz.sollania.portaro.record.detail.Fieldable;
import cz.sollania.portaro.record.detail.Indicator;
import cz.sollania.portaro.record.detail.WithCode;
import cz.sollania.portaro.record.detail.value.ComplexRecordSubfieldValueHolder;
import cz.sollania.portaro.record.detail.value.RecordFieldValue;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.util.StringUtil.notNullString;
import static cz.sollania.portaro.marcxml.MarcConstants.MARCXML_DATE_FORMAT;
import static cz.sollania.portaro.record.detail.By.code;
import static cz.sollania.portaro.record.detail.By.kind;
import static cz.sollania.portaro.record.detail.FieldHelper.toNumber3Char;
import static java.util.Objects.requireNonNull;

/**
 * Turns record details into MARC DTOs, keeping only fields that pass fieldFilter; the same filter
 * is applied again to each datafield's subfields.
 */
@RequiredArgsConstructor
public class BasicRecordsToMarcDtosConverter implements RecordsToMarcDtosConverter {

    @NonNull
    private final Converter<Date, String> dateToMarcXmlSubfieldDateConverter = new DateToStringConverter(MARCXML_DATE_FORMAT);
    @NonNull
    private final Predicate<Field<?, ?>> fieldFilter;

    @Override
    public List<IdentifiedValue<UUID, RecordMarcDto>> convert(@NonNull List<? extends Record> records) {
        // Output keeps input order, one entry per record keyed by record id; any record without a
        // detail or leader aborts the whole list.
        return records.stream()
            .peek(this::validateRecord)
            .map(r -> {
                RecordMarcDto recordMarcDto = new RecordMarcDto(
                    getLeader(r),
                    getControlfields(r),
                    getDatafields(r)
                );
                return new IdentifiedValue<>(r.getId(), recordMarcDto);
            })
            .toList();
    }

    private void validateRecord(Record record) {
        // Fails fast here so later getDetail() calls never throw a bare NullPointerException.
        requireNonNull(record.getDetail(), String.format("Record %s has null detail", record));
    }

    @NonNull
    private String getLeader(Record record) {
        FieldCodeFilter<Field<?, ?>> isLeader = code("leader");
        // The leader is mandatory, so a leader removed by fieldFilter throws just like a missing
        // one.
        return record.getDetail().getFirstField(fieldFilter.and(isLeader))
            .map(this::createMarcLeader)
            .orElseThrow(() -> new IllegalStateException("Record detail %s does not contain leader".formatted(record)))
        ;
    }

    @NonNull
    private List<ControlfieldMarcDto> getControlfields(Record record) {
        Predicate<Fieldable<?>> isControlfield = kind("CONTROLFIELD");
        // The leader is excluded because it is emitted separately as the record leader, not as a
        // controlfield.
        Predicate<WithCode> isNotLeader = code("leader").negate();
        return record.getDetail().getFields(fieldFilter.and(isControlfield).and(isNotLeader))
            .stream()
            .map(this::createMarcControlfield)
            .toList();
    }

    @NonNull
    private List<DatafieldMarcDto> getDatafields(Record record) {
        Predicate<Field<?, ?>> isDatafield = kind("DATAFIELD");
        return record.getDetail().getFields(fieldFilter.and(isDatafield))
            .stream()
            .map(this::createMarcDatafield)
            .toList();
    }

    private String createMarcLeader(Field<?, ?> f) {
        return convertFieldValueToStandardMarcFormat(f.getRaw());
    }

    private ControlfieldMarcDto createMarcControlfield(Field<?, ?> f) {
        return new ControlfieldMarcDto(
            toNumber3Char(f.getCode()),
            convertFieldValueToStandardMarcFormat(f.getRaw())
        );
    }

    private DatafieldMarcDto createMarcDatafield(Field<?, ?> f) {
        // Only subfields passing fieldFilter are kept; empty ones drop out, and a composite
        // subfield may expand to several.
        List<SubfieldMarcDto> subfields = f.getFields(fieldFilter).stream()
            .flatMap(this::mapSubfieldToXmlObjectStream)
            .toList();
        return new DatafieldMarcDto(
            toNumber3Char(f.getCode()),
            convertIndToStandardMarcFormat(f.getInd1()),
            convertIndToStandardMarcFormat(f.getInd2()),
            subfields
        );
    }

    private Stream<SubfieldMarcDto> mapSubfieldToXmlObjectStream(Field<?, ?> sf) {

        // Empty subfields are skipped first, so the type checks below never see an empty value.
        if (sf.isEmpty()) {
            return Stream.empty();

        } else if (sf instanceof CompositeField compositeField) {
            ComplexRecordSubfieldValueHolder valueHolder = compositeField.getValueHolder();
            return valueHolder.fieldLabels()
                .stream()
                .map(fieldLabel -> new SubfieldMarcDto(
                    fieldLabel.fieldTypeId().getCode(),
                    convertFieldValueToStandardMarcFormat(fieldLabel.value())
                ));

        } else if (sf.getValue() instanceof RecordFieldValue) {
            String value = convertFieldValueToStandardMarcFormat(sf.getRaw());
            return Stream.of(new SubfieldMarcDto(sf.getCode(), value));

        } else if (sf.getValue() instanceof AcceptableValueGroupItem acceptableValueGroupItem) {
            // Assumes the item's id is a String; any other id type throws ClassCastException.
            String value = convertFieldValueToStandardMarcFormat((String) acceptableValueGroupItem.getId());
            return Stream.of(new SubfieldMarcDto(sf.getCode(), value));

        } else if (sf.getValue() instanceof Date date) {
            // Date values skip newline and tab cleanup and are formatted with MARCXML_DATE_FORMAT.
            String value = requireNonNull(dateToMarcXmlSubfieldDateConverter.convert(date));
            return Stream.of(new SubfieldMarcDto(sf.getCode(), value));

        } else if (sf.getValue() instanceof String stringValue) {
            String value = convertFieldValueToStandardMarcFormat(stringValue);
            return Stream.of(new SubfieldMarcDto(sf.getCode(), value));

        } else {
            // Any other value type aborts conversion of the whole batch.
            throw new UnsupportedOperationException(String.format(
                "Subfield (%s) value type %s is not supported", sf.getId(), sf.getValue().getClass().getSimpleName())
            );
        }
    }

    private Character convertIndToStandardMarcFormat(@Nullable Indicator ind) {
        // '#' stands for a blank indicator
        return ind == null || ind.getId() == '#' ? ' ' : ind.getId();
    }

    private String convertFieldValueToStandardMarcFormat(String value) {
        // Null becomes an empty string, and each newline or tab becomes one space, so "a\nb" gives
        // "a b".
        return notNullString(value).replace("\n", " ").replace("\t", " ");
    }

}
