/*
 * Holds a record UUID together with its metadata container.
 */
package cz.sollania.portaro.oai.provider.impl.record;

import cz.sollania.portaro.oai.model.MetadataContainer;

import java.util.UUID;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public final class MetadataContainerHolder {
    @NonNull private final UUID id;
    @NonNull private final MetadataContainer metadataContainer;
}
