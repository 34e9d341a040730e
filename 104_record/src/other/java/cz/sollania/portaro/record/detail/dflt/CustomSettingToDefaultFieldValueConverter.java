/*
 * Turns a stored custom setting into an identified default value. The setting name is split into a
 * field number and an optional subfield code. The department and optional fond are loaded by their
 * ids, and the value must not be blank.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingId;

import jakarta.validation.constraints.NotBlank;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class CustomSettingToDefaultFieldValueConverter
        implements Converter<CustomSetting<String>, IdentifiedValue<DefaultFieldValueId, @NotBlank String>> {

    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;

    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;

    @Override
    public IdentifiedValue<DefaultFieldValueId, @NotBlank String> convert(CustomSetting<String> source) {
        CustomSettingId customSettingId = source.getId();
        // String.split drops trailing empty parts. "245_a" gives field 245 with subfield a, "245"
        // and "245_" both give field 245 with no subfield, and "1_2_3" falls to the exception.
        String[] split = customSettingId.getName().split("_");

        String fieldNumber;
        String subfieldCode;
        switch (split.length) {
            case 1 -> {
                fieldNumber = split[0];
                subfieldCode = null;
            }
            case 2 -> {
                fieldNumber = split[0];
                subfieldCode = split[1];
            }
            default -> throw new IllegalArgumentException(
                    "Incorrect default field value identifier (ini key) %s".formatted(customSettingId));
        }

        // A missing department id throws NullPointerException. A missing fond id only yields an
        // empty Optional, meaning the value applies to any fond.
        Department department = departmentLoader.getById(Objects.requireNonNull(customSettingId.getDepartmentId()));
        Optional<Fond> fond = Optional.ofNullable(customSettingId.getFondId()).map(fondLoader::getById);
        DefaultFieldValueId id = new DefaultFieldValueId(
                fieldNumber,
                Optional.ofNullable(subfieldCode),
                department,
                fond
        );
        // Null or blank values are rejected with a message naming the setting id.
        String value = StringUtil.requireNotBlank(source.getValue(), "Default field value defined in custom settings (INI) %s cannot be blank".formatted(source.getId()));

        return new IdentifiedValue<>(id, value);
    }
}
