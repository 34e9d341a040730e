/*
 * Returns a loan by updating its database row and evicting the exemplar's cached state, then
 * reports a result with no waiting loan and no penalty.
 */
package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.LoanEntity;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Vraceni primo v databazi (bez appserveru): vypujcce se zapise datum vraceni a oddeleni, kde se
 * vracelo; dostupnost exemplare se smaze z cache.
 */
@RequiredArgsConstructor
public class StandardReturningService implements ReturningService {

    @NonNull private final IdAndIdsLoadable<LoanEntity, Integer> loanEntityLoader;
    @NonNull private final Saver<LoanEntity, LoanEntity> loanEntitySaver;
    @NonNull private final CacheDeleter<Exemplar> circulatingAffectedExemplarCacheDeleter;

    @Override
    public @NonNull ReturningResult returnLoan(@NonNull LoanReturnCommand command) {
        // Reloads the entity by the loan's realization id; the command's Loan object itself is not
        // modified, so the result carries it exactly as passed in.
        LoanEntity entity = loanEntityLoader.getById(command.loan().getLoanRealizationId());
        entity.setReturnDate(Instant.now());
        entity.setLastChangeDepartmentId(command.department().getId());
        loanEntitySaver.save(entity);
        // A loan without an exemplar has nothing cached to evict.
        if (command.loan().getExemplar() != null) {
            circulatingAffectedExemplarCacheDeleter.deleteFromCache(command.loan().getExemplar());
        }
        // Both nulls make the response converter answer with the plain returned message.
        return new ReturningResult(command.loan(), null, null);
    }
}
