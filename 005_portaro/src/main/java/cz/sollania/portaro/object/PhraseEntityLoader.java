package cz.sollania.portaro.object;

import java.util.List;

import lombok.NonNull;

/**
 * Fraze (def_fraze) dane skupiny frazi.
 */
public interface PhraseEntityLoader {

    List<PhraseEntity> getAllByGroupId(@NonNull String groupId);
}
