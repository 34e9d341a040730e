package cz.sollania.portaro.file.directory;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

/**
 * Id záznamů, ke kterým patří dané adresáře.
 */
public interface AllIdsByDirectoryProvider {

    List<UUID> getAllByDirectories(@NonNull List<Integer> directoryIds);

}
