/*
 * Loads the phrases of one group through a JPA specification on groupId, sorted by id ascending.
 */
package cz.sollania.portaro.object;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

@RequiredArgsConstructor
public class JpaPhraseEntityLoader implements PhraseEntityLoader {

    @NonNull private final SimpleJpaRepository<PhraseEntity, Integer> repository;

    @Override
    public List<PhraseEntity> getAllByGroupId(@NonNull String groupId) {
        // The criteria use the entity field name groupId, not the column name; a group without
        // phrases gives an empty list.
        return repository.findAll((root, query, cb) -> cb.equal(root.get("groupId"), groupId), Sort.by("id"));
    }
}
