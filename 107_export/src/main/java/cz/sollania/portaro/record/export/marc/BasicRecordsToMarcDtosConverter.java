/*
 * Converts records into MARC XML record DTOs keyed by record id. For each record, the detail
 * fields that have a value and pass fieldFilter are split three ways: a single leader string,
 * controlfields, and datafields. Datafield subfields are turned into text by a type switch that
 * picks one converter per value kind. Newlines and tabs in raw controlfield values and in plain
 * string values become spaces. A datafield whose subfields all drop out is left out of the record.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.bool.BooleanToBoolStringConverter;
import cz.sollania.portaro.commons.date.DateRangeToStringConverter;
import cz.sollania.portaro.commons.date.DatetimeRangeToTimezonedStringConverter;
import cz.sollania.portaro.commons.date.LocalDateToStringConverter;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.marcxml.MarcConstants;
import cz.sollania.portaro.marcxml.model.ControlfieldMarcDto;
import cz.sollania.portaro.marcxml.model.StrictDatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.marcxml.model.StrictSubfieldMarcDto;
import cz.sollania.portaro.number.BigDecimalToStringConverter;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldTypes;
import cz.sollania.portaro.record.detail.IndicatorType;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.DateRangeFieldValue;
import cz.sollania.portaro.record.detail.value.DatetimeRangeFieldValue;
import cz.sollania.portaro.record.detail.value.InstantFieldValue;
import cz.sollania.portaro.record.detail.value.LocalDateFieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;

import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

import static cz.sollania.portaro.commons.util.StringUtil.notNullString;
import static java.util.Objects.requireNonNull;

/**
 * Turns record details into standard MARC XML DTOs, keeping only fields that pass fieldFilter; the
 * same filter is applied again to each datafield's subfields.
 */
@RequiredArgsConstructor
public class BasicRecordsToMarcDtosConverter implements RecordsToMarcDtosConverter {

    /**
     * These three converters are supplied by the caller, so the text format of instants, date
     * ranges and datetime ranges depends on how this converter is built.
     */
    @NonNull private final Converter<@NonNull Instant, @NonNull String> instantToMarcXmlSubfieldStringConverter;
    @NonNull private final DateRangeToStringConverter dateRangeToMarcXmlSubfieldStringConverter;
    @NonNull private final DatetimeRangeToTimezonedStringConverter datetimeRangeToMarcXmlSubfieldStringConverter;
    /**
     * Applied at two levels: to top-level fields in convert and to each datafield's subfields in
     * createMarcDatafield. A predicate must therefore accept both kinds of field.
     */
    @NonNull private final Predicate<Field<?>> fieldFilter;

    /**
     * These converters are built here rather than injected. Local dates always use
     * MarcConstants.MARCXML_LOCAL_DATE_FORMATTER.
     */
    @NonNull private final BooleanToBoolStringConverter booleanToMarcXmlSubfieldStringConverter = new BooleanToBoolStringConverter();
    @NonNull private final BigDecimalToStringConverter numberToMarcXmlSubfieldStringConverter = new BigDecimalToStringConverter();
    @NonNull private final LocalDateToStringConverter localDateToMarcXmlSubfieldStringConverter = new LocalDateToStringConverter(MarcConstants.MARCXML_LOCAL_DATE_FORMATTER);

    @Override
    public List<IdentifiedValue<UUID, StrictRecordMarcDto>> convert(@NonNull List<? extends Record> records) {
        // Output keeps input order, one entry per record keyed by record id; any record without a
        // detail aborts the whole list.
        return records.stream()
            .map(r -> {
                // The message is formatted eagerly, even when the detail is present. On failure a
                // NullPointerException naming the record is thrown.
                requireNonNull(r.getDetail(), String.format("Record %s has null detail", r));
                // Fields without a value are removed before fieldFilter runs, so the filter never
                // sees empty top-level fields. The same filtered list feeds all three builders
                // below.
                List<Field<?>> fields = r.getDetail().streamFields().filter(Field::hasValue).filter(fieldFilter).toList();
                StrictRecordMarcDto recordMarcDto = new StrictRecordMarcDto(
                    getLeader(fields),
                    getControlfields(fields),
                    getDatafields(fields)
                );
                return IdentifiedValue.of(r.getId(), recordMarcDto);
            })
            .toList();
    }

    /**
     * Only these two codes count as a leader. Any other controlfield is exported as an ordinary
     * controlfield.
     */
    private static boolean isLeader(Field<?> field) {
        return field.getCode().equals("aleader") || field.getCode().equals("dleader");
    }

    /**
     * The first leader found wins and any later one is ignored. If there is none, the DTO gets a
     * null leader.
     */
    private String getLeader(List<Field<?>> fields) {
        return fields.stream().filter(By.controlfield()).filter(BasicRecordsToMarcDtosConverter::isLeader)
            .findFirst()
            .map(f -> convertFieldValueToStandardMarcFormat(f.getRaw()))
            .orElse(null);
    }

    /**
     * Leader fields are excluded here so the leader does not also appear as a controlfield. The
     * MARC tag comes from FieldHelper.fieldCodeToMarc21Tag.
     */
    private List<ControlfieldMarcDto> getControlfields(List<Field<?>> fields) {
        return fields.stream().filter(By.controlfield()).filter(f -> !isLeader(f))
            .map(f -> new ControlfieldMarcDto(FieldHelper.fieldCodeToMarc21Tag(f.getCode()), convertFieldValueToStandardMarcFormat(f.getRaw())))
            .toList();
    }

    /**
     * Every field that is not a controlfield is treated as a datafield. For example, a field whose
     * only subfields are ind1 and ind2 ends up with an empty subfield list and is dropped here.
     */
    private List<StrictDatafieldMarcDto> getDatafields(List<Field<?>> fields) {
        return fields.stream().filter(By.controlfield().negate())
            .map(this::createMarcDatafield)
            .filter(datafield -> !datafield.subfields().isEmpty())
            .toList();
    }

    private StrictDatafieldMarcDto createMarcDatafield(Field<?> f) {
        // Only subfields passing fieldFilter are kept; empty ones drop out.
        List<StrictSubfieldMarcDto> subfields = f.streamFields()
            .filter(By.anyCode(FieldTypes.INDICATORS_FIELD_CODES).negate())
            .filter(fieldFilter)
            .flatMap(this::mapSubfieldToMarcDto)
            .toList();
        // The indicators are read from the ind1/ind2 subfields, which were excluded from the
        // subfield list above. When one is missing, null is passed to
        // IndicatorType.toMarcXmlIndicatorValue.
        return new StrictDatafieldMarcDto(
            FieldHelper.fieldCodeToMarc21Tag(f.getCode()),
            IndicatorType.toMarcXmlIndicatorValue(f.getFirstField(By.code("ind1")).orElse(null), false),
            IndicatorType.toMarcXmlIndicatorValue(f.getFirstField(By.code("ind2")).orElse(null), false),
            subfields
        );
    }

    private Stream<StrictSubfieldMarcDto> mapSubfieldToMarcDto(Field<?> sf) {
        // Empty subfields and refholders are skipped.
        if (!sf.hasValue() || sf.getType().isRefholder()) {
            return Stream.empty();
        }
        // Each value kind goes through its own converter, and acceptable values export their id as
        // text. Only plain strings get the newline and tab cleanup; the output of the other
        // converters is used as returned.
        String value = switch (sf.getExistingValueHolder()) {
            case BooleanFieldValue val -> booleanToMarcXmlSubfieldStringConverter.convert(val.value());
            case NumberFieldValue val -> numberToMarcXmlSubfieldStringConverter.convert(val.value());
            case LocalDateFieldValue val -> localDateToMarcXmlSubfieldStringConverter.convert(val.value());
            case InstantFieldValue val -> instantToMarcXmlSubfieldStringConverter.convert(val.value());
            case DateRangeFieldValue val -> dateRangeToMarcXmlSubfieldStringConverter.convert(val.value());
            case DatetimeRangeFieldValue val -> datetimeRangeToMarcXmlSubfieldStringConverter.convert(val.value());
            case AcceptableValueFieldValue<?> val -> String.valueOf(val.value().getId());
            case StringFieldValue val -> convertFieldValueToStandardMarcFormat(val.value());
        };
        // notNullString covers a converter that returns null, so every emitted subfield carries a
        // string.
        return Stream.of(new StrictSubfieldMarcDto(sf.getCode(), notNullString(value)));
    }

    private String convertFieldValueToStandardMarcFormat(String value) {
        // For example, "a\tb\nc" becomes "a b c". Only \n and \t are replaced; \r and other
        // characters pass through unchanged.
        return notNullString(value).replace("\n", " ").replace("\t", " ");
    }

}
