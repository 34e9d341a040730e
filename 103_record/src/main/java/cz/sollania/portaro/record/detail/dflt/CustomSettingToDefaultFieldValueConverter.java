/*
 * Turns a stored custom setting into a default field value keyed by field type, department and
 * optional fond. The department and fond ids in the setting's id are resolved through loaders. The
 * field type is parsed from the setting name in one of two formats. Names starting with a
 * new-format prefix are parsed directly. Other names are read as a field number with an optional
 * subfield code, and are placed in authority or document fields depending on the fond.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondTypeResolver;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingId;

import jakarta.validation.constraints.NotBlank;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

import static java.util.Objects.requireNonNull;

@RequiredArgsConstructor
public class CustomSettingToDefaultFieldValueConverter implements Converter<CustomSetting<String>, IdentifiedValue<DefaultFieldValueId, @NotBlank String>> {

    /**
     * Separator used in setting names where FieldTypeId uses its own DELIMITER. The reverse
     * converter writes names with this same character.
     */
    public static final String FIELD_CODE_DELIMITER = "_";

    private final @NonNull ByIdLoadable<Department, Integer> departmentLoader;
    private final @NonNull ByIdLoadable<Fond, Integer> fondLoader;

    @Override
    public IdentifiedValue<DefaultFieldValueId, @NotBlank String> convert(CustomSetting<String> source) {
        CustomSettingId customSettingId = source.getId();

        // A setting without a department id fails here with NullPointerException, so every default
        // value has a department.
        Department department = departmentLoader.getById(requireNonNull(customSettingId.getDepartmentId()));
        // A null fond id yields an empty Optional, meaning the value applies regardless of fond.
        Optional<Fond> fond = Optional.ofNullable(customSettingId.getFondId())
                .map(fondLoader::getById);
        FieldTypeId fieldTypeId = isNewFormat(customSettingId.getName()) ?
                getFieldTypeId(customSettingId.getName()) :
                getOldFieldTypeId(customSettingId.getName(), fond);
        DefaultFieldValueId id = new DefaultFieldValueId(fieldTypeId, department, fond);

        // Blank values are rejected with the setting id in the message, so resolvers never return
        // a blank default.
        String value = StringUtil.requireNotBlank(source.getValue(), "Default field value defined in custom settings (INI) %s cannot be blank".formatted(source.getId()));

        return IdentifiedValue.of(id, value);
    }

    /**
     * A name carrying either new-format prefix already encodes the full field type id.
     */
    private static boolean isNewFormat(String fieldNumber) {
        return fieldNumber.startsWith(FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX) || fieldNumber.startsWith(FieldTypeId.NEW_AUTHORITY_NUMBER_PREFIX);
    }

    private static FieldTypeId getFieldTypeId(String customSettingName) {
        // Each underscore becomes FieldTypeId.DELIMITER, so the name can be parsed as an ordinary
        // field type id string.
        String fieldTypeIdString = customSettingName.replace(FIELD_CODE_DELIMITER, FieldTypeId.DELIMITER);
        return FieldTypeId.parse(fieldTypeIdString);
    }

    /**
     * Legacy names carry no record kind, so the fond decides whether the field is an authority or
     * a document field. Without a fond it is treated as a document field.
     */
    private static FieldTypeId getOldFieldTypeId(String customSettingName, Optional<Fond> fond) {
        String fieldNumber;
        String subfieldCode;

        // For example, "245_a" splits into field "245" and subfield "a", and "245" alone gives the
        // field only. String.split drops trailing empty parts, so "245_" also counts as one part.
        String[] split = customSettingName.split(FIELD_CODE_DELIMITER);
        switch (split.length) {
            case 1:
                fieldNumber = split[0];
                subfieldCode = null;
                break;
            case 2:
                fieldNumber = split[0];
                subfieldCode = split[1];
                break;
            default:
                // Three or more parts, such as "245_a_b", are not a valid legacy key.
                throw new IllegalArgumentException("Incorrect default field value identifier (ini key) %s".formatted(customSettingName));
        }

        // An authority fond selects authority-record fields; a missing fond or any other fond
        // selects document-record fields.
        boolean inAuthorityRecord = fond.isPresent() && FondTypeResolver.isAuthorityFond(fond.get());
        FieldTypeId fieldTypeId = FieldTypeId.recordField(inAuthorityRecord, fieldNumber);
        if (subfieldCode != null) {
            fieldTypeId = fieldTypeId.sub(subfieldCode);
        }
        return fieldTypeId;
    }

}
