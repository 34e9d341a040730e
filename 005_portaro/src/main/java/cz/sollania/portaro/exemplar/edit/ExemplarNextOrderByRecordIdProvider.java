package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.commons.contextual.ContextualProvider;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Order for a new exemplar of the record: one past the greatest order of its exemplars (1 for the
 * first one).
 */
@RequiredArgsConstructor
public class ExemplarNextOrderByRecordIdProvider implements ContextualProvider<UUID, Integer> {

    @NonNull private final ExemplarEntityRepository exemplarEntityRepository;

    @Override
    public Integer getOn(@NonNull UUID recordId) {
        return exemplarEntityRepository.findMaxOrderByRecordId(recordId).orElse(0) + 1;
    }
}
