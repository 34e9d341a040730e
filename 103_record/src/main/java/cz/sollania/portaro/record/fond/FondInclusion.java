/*
 * Links a fond to another fond it includes, identified by its own UUID.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.object.IdentifiedRecord;

import java.util.UUID;

import lombok.NonNull;

public record FondInclusion(@NonNull UUID id,
                            @NonNull Integer fondId,
                            @NonNull Integer includedFondId) implements IdentifiedRecord<UUID> {

}
