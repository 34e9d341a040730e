package cz.sollania.portaro.proveniencesmap;

import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.util.UUID;

/**
 * Rozhraní umožňující reprezentaci
 * enumerátorů s údaji o typu instituce/osoby.
 */
public interface PlaceType extends LabeledIdentified<UUID> {
}
