/*
 * Serialises a record's field container into a MARC XML record string by hand with a
 * StringBuilder. convert first writes the record element with identity, fond and status
 * attributes. It then passes each non-empty, non-"toc" field to appendField, which writes the
 * leader, control fields or data fields. Data-field subfields are flattened by
 * mapSubfieldToXmlObject into SubfieldAppserverMarcResponse values, which
 * convertMarcSubfieldToXmlString renders. Element text and indicators go through XML 1.0 escaping.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import cz.sollania.portaro.commons.date.DateToStringConverter;
import cz.sollania.portaro.commons.object.Contentable;
import cz.sollania.portaro.commons.util.StringEscapeUtil;
import cz.sollania.portaro.marcxml.MarcConstants;
import cz.sollania.portaro.object.AcceptableValueGroupItem;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.detail.CompositeField;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldCodeFilter;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.convert.DetailToMarcXmlConverter;
import cz.sollania.portaro.record.detail.value.RecordFieldValue;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

@Slf4j
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class StringBuilderDetailToMarcXmlConverter implements DetailToMarcXmlConverter {

    /**
     * Formats Date subfield values using MarcConstants.MARCXML_DATE_FORMAT before they are written
     * as text.
     */
    @NonNull Converter<Date, String> dateToMarcXmlSubfieldDateConverter = new DateToStringConverter(MarcConstants.MARCXML_DATE_FORMAT);

    @Override
    public String convert(boolean forAuthority, @NonNull FieldContainer<Field<?, ?>> detail, Fond fond,
                          @Nullable Integer recordKindedId, @NonNull UUID recordId, boolean active,
                          RecordStatus status, @Nullable Fond sourceRecordAuthorityFond) {
        // A null status is only logged. The record is still serialised, just without the status
        // and record_status attributes.
        if (status == null) {
            log.error("Record status is null while saving record {}", recordId);
        }

        var sb = new StringBuilder();

        sb.append("<record");
        // Optional attributes are left out entirely, rather than written empty, when their source
        // value is null.
        if (recordKindedId != null) {
            sb.append(" id=\"").append(recordKindedId).append("\"");
        }
        sb.append(" record_id=\"").append(recordId).append("\"");
        if (fond != null) {
            sb.append(" fond=\"").append(fond.getId()).append("\"");
        }
        if (sourceRecordAuthorityFond != null) {
            sb.append(" zdroj_dok=\"").append(sourceRecordAuthorityFond.getId()).append("\"");
        }
        sb.append(" active=\"").append(active).append("\"");
        if (status != null) {
            // For authorities, the status attribute carries the legacy authority status id, while
            // record_status always carries the plain status id. For a document record, both
            // attributes therefore hold the same value.
            sb.append(" status=\"").append(forAuthority ? status.toLegacyAuthorityStatusId() : status.getId()).append("\"");
            sb.append(" record_status=\"").append(status.getId()).append("\"");
        }
        sb.append(">");

        // Fields are written in the container's order. Empty fields are dropped before the toc
        // filter runs.
        detail
                .getFields()
                .stream()
                .filter(Contentable.NOT_EMPTY_FILTER)
                .filter(FieldCodeFilter.of("toc").negate()) // ToC fields are not written
                .forEach(f -> this.appendField(sb, f));

        sb.append("</record>");

        return sb.toString();
    }

    private void appendField(StringBuilder sb, Field<?, ?> field) {
        // Only the kinds CONTROLFIELD and DATAFIELD produce output. A field of any other kind
        // matches no case and writes nothing.
        switch (field.getKind()) {
            case "CONTROLFIELD" -> {
                // The leader has the control-field kind, but it is written as its own leader
                // element without a tag attribute.
                if (field.getCode().equals("leader")) {
                    sb.append("<leader>").append(escape(field.getRaw())).append("</leader>");
                } else {
                    sb.append("<controlfield tag=\"").append(FieldHelper.toNumber3Char(field.getCode())).append("\">");
                    sb.append(escape(field.getRaw()));
                    sb.append("</controlfield>");
                }
            }
            case "DATAFIELD" -> {
                sb.append("<datafield tag=\"").append(FieldHelper.toNumber3Char(field.getCode())).append("\"");
                // Both indicators pass through escapeInd, so a zero char indicator appears as a
                // space in the attribute.
                sb.append(" ind1=\"").append(escapeInd(field.getInd1().getId())).append("\"");
                sb.append(" ind2=\"").append(escapeInd(field.getInd2().getId())).append("\"");
                sb.append(">");

                // Each subfield can expand into zero, one or several subfield elements, which are
                // appended in the order they are produced.
                field
                        .getFields()
                        .stream()
                        .flatMap(this::mapSubfieldToXmlObject)
                        .map(this::convertMarcSubfieldToXmlString)
                        .forEach(sb::append);

                sb.append("</datafield>");
            }
        }
    }

    /**
     * Chooses what to write for one subfield by its shape. An empty subfield gives nothing. A
     * composite field gives one entry per label of its value holder, all linked to the holder's
     * record. A record link, acceptable value item, Date or String each give a single entry. Any
     * other value type throws UnsupportedOperationException, which aborts the whole conversion.
     */
    private Stream<SubfieldAppserverMarcResponse> mapSubfieldToXmlObject(@SuppressWarnings("rawtypes") Field sf) {
        if (sf.isEmpty()) {
            return Stream.empty();
        } else if (sf instanceof CompositeField<?> compositeField) {
            // A composite field without a value holder fails immediately with a
            // NullPointerException whose message names the field.
            var valueHolder = Objects.requireNonNull(
                    compositeField.getValueHolder(),
                    "Value holder of composite field %s is null".formatted(compositeField)
            );
            var record = valueHolder.value();
            return valueHolder
                    .fieldLabels()
                    .stream()
                    .map(fieldLabel -> new SubfieldAppserverMarcResponse(
                            fieldLabel.fieldTypeId().getCode(),
                            fieldLabel.value(),
                            record.id(),
                            record.kindedId(),
                            record.fondId()
                    ));
        } else if (sf.getValue() instanceof RecordFieldValue record) {
            // A record-link subfield keeps its raw text as the value and carries the linked
            // record's identity, so the output gains id and record_id attributes.
            return Stream.of(new SubfieldAppserverMarcResponse(sf.getCode(), sf.getRaw(), record.id(),
                    record.kindedId(), record.fondId()));
        } else if (sf.getValue() instanceof AcceptableValueGroupItem acceptableValueGroupItem) {
            // An acceptable value item is written by its id, not by any label.
            return Stream.of(new SubfieldAppserverMarcResponse(sf.getCode(), acceptableValueGroupItem.getId(), null,
                    null, null));
        } else if (sf.getValue() instanceof Date date) {
            return Stream.of(new SubfieldAppserverMarcResponse(sf.getCode(), dateToMarcXmlSubfieldDateConverter.convert(date),
                    null, null, null));
        } else if (sf.getValue() instanceof String stringValue) {
            return Stream.of(new SubfieldAppserverMarcResponse(sf.getCode(), stringValue,
                    null, null, null));
        } else {
            throw new UnsupportedOperationException(String.format(
                    "Subfield (%s) value type %s is not supported",
                    sf.getId(),
                    sf.getValue().getClass().getSimpleName()
            ));
        }
    }

    private String convertMarcSubfieldToXmlString(SubfieldAppserverMarcResponse marcSubfield) {
        var sb = new StringBuilder();
        sb.append("<subfield code=\"").append(marcSubfield.code()).append("\"");
        if (marcSubfield.recordId() != null) {
            // For linked subfields, id is built by concatenating the fond id and the kinded id
            // with no separator; fond 31 with kinded id 1234 gives id="311234". record_id then
            // adds the record UUID.
            sb.append(" id=\"").append(marcSubfield.recordFondId()).append(marcSubfield.recordKindedId()).append("\"");
            sb.append(" record_id=\"").append(marcSubfield.recordId()).append("\"");
        }
        sb.append(">");
        // Only the text value is escaped. The code and the linked ids are appended as they are.
        sb.append(escape(marcSubfield.value()));
        sb.append("</subfield>");
        return sb.toString();
    }

    private static String escape(String s) {
        return StringEscapeUtil.escapeXml10(s);
    }

    private static String escapeInd(char c) {
        // a zero indicator is written as a space
        if (c == 0) {
            c = ' ';
        }
        return StringEscapeUtil.escapeXml10("" + c);
    }
}
