/*
 * Keys a field setting by fond and field type; toString prints e.g.
 * FieldSettingId{F5:<fieldTypeId>} for fond id 5.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import lombok.NonNull;

public record FieldSettingId(
		@NonNull
		Fond fond,
		@NonNull
		FieldTypeId fieldTypeId
) {

	@Override
	public String toString() {
		return "FieldSettingId{" +
				"F" + fond.getId() + ":" +
				fieldTypeId +
				'}';
	}
}
