/*
 * Turns a raw field value from an editation request, either a map or a scalar, into a
 * FieldValueCommand. Map keys are checked in a fixed order, recordId, then id, then fieldLabels,
 * then fieldLabel, and the first one that matches decides the command. Record ids are resolved to
 * records through the loader. Scalars are converted to a Date when the field type's datatype is
 * DATE, and are otherwise accepted only as strings.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.value.DateValueCommand;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.detail.value.FieldLabel;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.MultilabeledPredefinedMissingRecordValueCommand;
import cz.sollania.portaro.record.detail.value.SinglelabeledPredefinedMissingRecordValueCommand;
import cz.sollania.portaro.record.detail.value.StringValueCommand;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.ConversionService;

@Slf4j
@RequiredArgsConstructor
public class RecordEditationMapConvertingHelper {

    /**
     * Resolves record UUIDs from the request into records that are wrapped in
     * DetailedRecordValueCommand.
     */
    @NonNull
    private final ByIdLoadable<? extends cz.sollania.portaro.record.Record, UUID> recordLoader;

    @NonNull
    private final ConversionService conversionService;

    /**
     * Lombok's generated constructor skips this initialized final field, so the converter is
     * always the shared instance and is never injected.
     */
    @NonNull
    private final StringToUuidConverter stringToUuidConverter = StringToUuidConverter.INSTANCE;

    public FieldValueCommand convertValue(@NonNull Object valueObject, @NonNull FieldType type, @NonNull Department ctx) {
        if (valueObject instanceof Map<?,?> valueObjectMap) {
            //from field value name
            String recordId = (String) valueObjectMap.get("recordId");
            // The recordId key takes precedence over id. Its value is cast to String, so any other
            // type fails here.
            if (recordId != null) {
                return new DetailedRecordValueCommand(recordLoader.getById(stringToUuidConverter.convert(recordId)), ctx);
            }
            //from authority name
            Object id = valueObjectMap.get("id");
            if (id instanceof String) {
                // A UUID-shaped id loads that record. Any other string is kept as literal text, so
                // "abc" becomes StringValueCommand("abc").
                if (StringToUuidConverter.isUuid((String) id)) {
                    return new DetailedRecordValueCommand(recordLoader.getById(stringToUuidConverter.convert((String) id)), ctx);
                } else {
                    return new StringValueCommand(id.toString());
                }
            } else if (id instanceof Integer) {
                //TODO deprecated (authority id)
                log.warn("Usage of old deprecated numeric authority id {}", id);
                // Numeric ids are logged and then rejected, so callers must send string ids.
                throw new UnsupportedOperationException("Usage of old numeric authority id %s is deprecated".formatted(id));
            }
            //predefined labels of subfields
            Object fieldLabels = valueObjectMap.get("fieldLabels");
            if (fieldLabels instanceof Map) {
                // Each key is parsed as a subfield id and its value becomes that subfield's label,
                // one FieldLabel per entry.
                List<FieldLabel> subfieldLabels = ((Map<String, String>) fieldLabels).entrySet().stream()
                        .map(entry -> new FieldLabel(FieldTypeId.parseSubfield(entry.getKey()), (String) entry.getValue()))
                        .toList();
                return new MultilabeledPredefinedMissingRecordValueCommand(subfieldLabels);
            }
            //predefined single label
            Object fieldLabel = valueObjectMap.get("fieldLabel");
            if (fieldLabel instanceof String) {
                return new SinglelabeledPredefinedMissingRecordValueCommand((String) fieldLabel);
            }
            return new StringValueCommand(id.toString());
        } else {
            // The datatype check runs before the String check, so a string sent for a DATE field
            // is converted through the ConversionService rather than kept as text.
            if (type.getDatatypeOrThrow().equals(CoreConstants.Datatype.DATE)) {
                return new DateValueCommand(conversionService.convert(valueObject, Date.class));
            }
            if (valueObject instanceof String) {
                return new StringValueCommand((String) valueObject);
            } else {
                // A non-map, non-string value for a non-date field, such as Integer 5, fails with
                // a message that names the simple class, here "Integer".
                throw new UnsupportedOperationException(String.format("Field value object %s (type %s) is not supported",
                        valueObject, valueObject.getClass().getSimpleName()));
            }
        }
    }
}
