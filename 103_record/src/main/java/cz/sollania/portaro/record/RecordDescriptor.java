package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.NamedLabeledIdentified;

import java.util.UUID;

/**
 * Zakladni popis zaznamu: id a nazev (text je nativni nazev).
 */
public interface RecordDescriptor extends NamedLabeledIdentified<UUID> {
}
