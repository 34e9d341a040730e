/*
 * Builds the custom setting that stores a save command in the "DEFVAL" section. The setting name
 * encodes field number and subfield in the form that the reading converter splits again. The id
 * also carries the department id and optional fond id, and the stored setting's UUID is carried
 * over.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.commons.convert.PrefixingSuffixingStringConverter;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingId;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingTypeId;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class DefaultFieldValueSaveCommandToCustomSettingConverter
	implements Converter<DefaultFieldValueSaveCommand, CustomSetting<String>> {

	@NonNull
	private final CustomSettingLoader customSettingLoader;

	@Override
	public CustomSetting<String> convert(@NonNull DefaultFieldValueSaveCommand source) {
		// Field 245 with subfield a becomes "245_a"; without a subfield it stays "245".
		String settingName = source.fieldNumber() + source.subfieldCode()
				.map(PrefixingSuffixingStringConverter.prefixing("_")::convert)
				.orElse("");
		// An empty fond becomes a null fond id, which the reading side turns back into an empty
		// fond.
		CustomSettingId customSettingId = new CustomSettingId(
				new SettingTypeId("DEFVAL", settingName),
				source.department().getId(),
				source.fond().map(BasicIdentified::getId).orElse(null)
		);
		// The lookup uses the complete id, so the UUID is taken from the setting already stored
		// for this exact key, or from the empty one created when none exists.
		CustomSetting<String> loadedCustomSetting = customSettingLoader.getByCompleteIdOrCreateEmpty(customSettingId);
		return new CustomSetting<>(
				customSettingId,
				source.value(), null, loadedCustomSetting.getUuid());
	}

}
