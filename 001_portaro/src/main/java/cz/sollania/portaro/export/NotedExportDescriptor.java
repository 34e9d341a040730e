/*
 * Export descriptor that carries a note text alongside the id and display text it inherits from
 * its base class.
 */
package cz.sollania.portaro.export;

import cz.sollania.portaro.commons.localization.Text;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = true)
public class NotedExportDescriptor extends ExportDescriptorBasic {

	/**
	 * Left out of equality, so descriptors that differ only in their note compare equal.
	 */
	@EqualsAndHashCode.Exclude
	@NonNull Text note;

	public NotedExportDescriptor(@NonNull String id, @NonNull Text text, @NonNull Text note) {
		super(id, text);
		this.note = note;
	}
}
