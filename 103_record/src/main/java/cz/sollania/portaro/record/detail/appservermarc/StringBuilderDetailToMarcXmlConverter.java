/*
 * Serializes a record's field container into an appserver MARC XML string by plain string
 * building. convert collects the record-level attributes, walks the top-level fields and lets
 * appendField render each one as a leader, controlfield or datafield. For a datafield,
 * mapSubfieldToXmlObject first turns the subfields into SubfieldAppserverMarcResponse objects, and
 * convertMarcSubfieldToXmlString then renders them. Every element comes from createXmlElement,
 * which takes already built content, so text is escaped only at leaf level. Typed subfield values
 * are turned into strings by the converter fields: three are built in place and three are supplied
 * through the constructor.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import cz.sollania.portaro.bool.BooleanToBoolStringConverter;
import cz.sollania.portaro.commons.date.DateRangeToStringConverter;
import cz.sollania.portaro.commons.date.DatetimeRangeToTimezonedStringConverter;
import cz.sollania.portaro.commons.date.LocalDateToStringConverter;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringEscapeUtil;
import cz.sollania.portaro.marcxml.MarcConstants;
import cz.sollania.portaro.number.BigDecimalToStringConverter;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldStorageBehaviour;
import cz.sollania.portaro.record.detail.FieldTypes;
import cz.sollania.portaro.record.detail.IndicatorType;
import cz.sollania.portaro.record.detail.convert.DetailToMarcXmlConverter;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.DateRangeFieldValue;
import cz.sollania.portaro.record.detail.value.DatetimeRangeFieldValue;
import cz.sollania.portaro.record.detail.value.InstantFieldValue;
import cz.sollania.portaro.record.detail.value.LocalDateFieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor
public class StringBuilderDetailToMarcXmlConverter implements DetailToMarcXmlConverter {

    /**
     * The boolean, number and local date converters are created here. The instant, date range and
     * datetime range converters are the only final fields without an initializer, so the generated
     * constructor takes exactly those three.
     */
    @NonNull
    private final BooleanToBoolStringConverter booleanToMarcXmlSubfieldStringConverter = new BooleanToBoolStringConverter();
    @NonNull
    private final BigDecimalToStringConverter numberToMarcXmlSubfieldStringConverter = new BigDecimalToStringConverter();
    @NonNull
    private final LocalDateToStringConverter localDateToMarcXmlSubfieldStringConverter = new LocalDateToStringConverter(MarcConstants.MARCXML_LOCAL_DATE_FORMATTER);
    @NonNull
    private final Converter<@NonNull Instant, @NonNull String> instantToMarcXmlSubfieldStringConverter;
    @NonNull
    private final DateRangeToStringConverter dateRangeToMarcXmlSubfieldStringConverter;
    @NonNull
    private final DatetimeRangeToTimezonedStringConverter datetimeRangeToMarcXmlSubfieldStringConverter;

    @Override
    public String convert(boolean forAuthority, @NonNull FieldContainer detail, Fond fond, @Nullable Integer recordKindedId, @NonNull UUID recordId, boolean active, RecordStatus status, @Nullable Fond sourceRecordAuthorityFond) {
        // A null status is only logged; conversion continues and both status attributes are
        // omitted.
        if (status == null) log.error("Record status is null while saving record {}", recordId);
        // HashMap has no defined iteration order, so the order of attributes on the record element
        // is unspecified.
        Map<String, Object> params = new HashMap<>();
        params.put("record_id", recordId);
        if (recordKindedId != null) params.put("id", recordKindedId);
        if (fond != null) params.put("fond", fond.getId());
        if (sourceRecordAuthorityFond != null) params.put("zdroj_dok", sourceRecordAuthorityFond.getId());
        params.put("active", active);
        if (status != null) {
            // For authority records the status attribute carries the legacy authority status id,
            // while record_status always carries the plain status id.
            params.put("status", forAuthority ? status.toLegacyAuthorityStatusId() : status.getId());
            params.put("record_status", status.getId());
        }
        // Fields without a value and fields with the listed codes are left out of the body.
        // appendField returns null for a datafield with nothing to write, and those nulls are
        // dropped before joining.
        String value = detail
                .streamFields()
                .filter(Field::hasValue)
                .filter(By.anyCode("rid", "dkid", "akid", "fond", "nativeName", "toc", "user").negate())
                .map(this::appendField)
                .filter(Objects::nonNull)
                .collect(Collectors.joining());
        return createXmlElement("record", params, value);
    }

    @Nullable
    private String appendField(Field<?> field) {
        // Controlfields become controlfield elements with a MARC 21 tag, except the aleader and
        // dleader codes, which both become a leader element without a tag.
        if (By.controlfield().test(field)) {
            if (
                    !field.getCode().equals("aleader")
                            && !field.getCode().equals("dleader")
            ) {
                return createXmlElement(
                        "controlfield",
                        Map.of("tag", FieldHelper.fieldCodeToMarc21Tag(field.getCode())),
                        escape(field.getRaw())
                );
            } else {
                return createXmlElement(
                        "leader",
                        Map.of(),
                        escape(field.getRaw())
                );
            }
        } else {
            // The indicators are taken from the ind1 and ind2 subfields and written as attributes,
            // which is why those codes are filtered out of the subfield content below.
            Map<String, Object> params = Map.of(
                    "tag", FieldHelper.fieldCodeToMarc21Tag(field.getCode()),
                    "ind1", toMarcXmlDatafieldIndicator(field, "ind1"),
                    "ind2", toMarcXmlDatafieldIndicator(field, "ind2")
            );
            List<SubfieldAppserverMarcResponse> appserverMarcResponses = field.streamFields()
                    .filter(By.anyCode(FieldTypes.INDICATORS_FIELD_CODES).negate())
                    .flatMap(this::mapSubfieldToXmlObject)
                    .toList();
            // A datafield whose subfields all lack values or are refholders produces no element at
            // all rather than an empty datafield.
            if (appserverMarcResponses.isEmpty()) return null;
            String value = appserverMarcResponses
                    .stream()
                    .map(this::convertMarcSubfieldToXmlString)
                    .collect(Collectors.joining());
            return createXmlElement(
                    "datafield",
                    params,
                    value
            );
        }

    }

    /**
     * Returns a stream of zero or one subfield, so that flatMap can drop subfields without a value
     * and refholder subfields.
     */
    private Stream<SubfieldAppserverMarcResponse> mapSubfieldToXmlObject(Field<?> subfield) {
        if (subfield.hasValue() && !subfield.getType().isRefholder()) {
            // This pattern switch has no default, so it must cover every value-holder type, and a
            // new value type needs a case here. Acceptable values are written by their id.
            @NonNull String value = switch (subfield.getExistingValueHolder()) {
                case BooleanFieldValue val -> booleanToMarcXmlSubfieldStringConverter.convert(val.value());
                case NumberFieldValue val -> numberToMarcXmlSubfieldStringConverter.convert(val.value());
                case LocalDateFieldValue val -> localDateToMarcXmlSubfieldStringConverter.convert(val.value());
                case InstantFieldValue val -> instantToMarcXmlSubfieldStringConverter.convert(val.value());
                case DateRangeFieldValue val -> dateRangeToMarcXmlSubfieldStringConverter.convert(val.value());
                case DatetimeRangeFieldValue val -> datetimeRangeToMarcXmlSubfieldStringConverter.convert(val.value());
                case AcceptableValueFieldValue<?> val -> String.valueOf(val.value().getId());
                case StringFieldValue val -> val.value();
            };
            // Without a record link, elvis leaves both recordId and fondId null.
            RecordIdFondPair recordLink = subfield.hasRecordLink() ? subfield.getExistingRecordLink() : null;
            UUID recordId = ObjectUtil.elvis(recordLink, RecordIdFondPair::id, RecordIdentifier::id);
            Integer fondId = ObjectUtil.elvis(recordLink, RecordIdFondPair::fond, BasicIdentified::getId);
            UUID originId = null;
            Integer originFondId = null;
            FieldStorageBehaviour.OriginStrategy originStrategy = subfield.getType().getFieldStorageBehaviour().originStrategy();
            // Subfields whose storage behaviour makes them always their own origin write no
            // origin. Otherwise the single origin, if there is one, supplies originId and
            // originFondId.
            if (!originStrategy.equals(FieldStorageBehaviour.OriginStrategy.ALWAYS_SELF_ORIGIN)) {
                Optional<RecordIdFondPair> origin = subfield.getMaxOneOrigin();
                originId = origin.map(RecordIdFondPair::id).map(RecordIdentifier::id).orElse(null);
                originFondId = origin.map(RecordIdFondPair::fond).map(BasicIdentified::getId).orElse(null);
            }
            return Stream.of(
                    new SubfieldAppserverMarcResponse(
                            subfield.getCode(),
                            value,
                            recordId,
                            fondId,
                            originId,
                            originFondId
                    )
            );
        } else {
            return Stream.empty();
        }
    }

    /**
     * Only the code, plus record_id and origin_id when set, become attributes; the fond ids on the
     * record are not written. The map is rebuilt on each addition because Map.of returns an
     * immutable map.
     */
    private String convertMarcSubfieldToXmlString(SubfieldAppserverMarcResponse marcSubfield) {
        Map<String, Object> params = Map.of("code", marcSubfield.code());
        if (marcSubfield.recordId() != null) {
            params = ListUtil.createNewMapAppending(params, "record_id", marcSubfield.recordId());
        }
        if (marcSubfield.originId() != null) {
            params = ListUtil.createNewMapAppending(params, "origin_id", marcSubfield.originId());
        }
        return createXmlElement(
                "subfield",
                params,
                escape(marcSubfield.value())
        );
    }

    /**
     * Emits <element k="v" ...>val</element>, using each value's toString for the attributes and
     * inserting val verbatim, so callers escape leaf text themselves and pass child elements
     * already built. For example, ("subfield", {code=a}, "x") gives <subfield
     * code="a">x</subfield>.
     */
    private static String createXmlElement(String element, Map<String, Object> params, String val) {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(element);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            sb.append(" ").append(param.getKey()).append("=\"").append(param.getValue()).append("\"");
        }
        sb.append(">");
        sb.append(val);
        sb.append("</").append(element).append(">");
        return sb.toString();
    }

    private static String escape(String s) {
        return StringEscapeUtil.escapeXml10(s);
    }

    /**
     * A missing indicator subfield is passed on as null, and IndicatorType decides how it is
     * rendered; the result is escaped for use as an attribute value.
     */
    private static String toMarcXmlDatafieldIndicator(@NonNull Field<?> parentField, @NonNull String fieldCode) {
        Field<?> indField = parentField.getFirstField(By.code(fieldCode)).orElse(null);
        return escape(IndicatorType.toMarcXmlIndicatorValue(indField, true));
    }

}
