package cz.sollania.portaro.export;

import cz.sollania.portaro.commons.object.LabeledIdentified;

/**
 * Nabízený export: id je cíl exportu (target), text jeho název.
 */
public interface ExportDescriptor extends LabeledIdentified<String> {
}
