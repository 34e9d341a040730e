/*
 * Turns a list of active-loan rows into Loan objects while loading related data in batches rather
 * than once per row. convert gathers the distinct record, exemplar and reader ids of the whole
 * list, loads each kind with one getAllByIds call and indexes the results by id. toLoan then
 * builds each loan from these maps, looking up the department and loan type one at a time. A
 * missing document or reader makes the conversion fail, while a missing exemplar only leaves the
 * loan without one.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Prevadi radky vypujcek na vypujcky; dokumenty, exemplare a ctenare nacita hromadne pro cely seznam.
 */
@RequiredArgsConstructor
public class EntitiesToLoansConverter implements Converter<List<? extends ActiveLoanEntity>, List<Loan>> {

    @NonNull private final ByIdLoadable<Location, Integer> locationLoader;
    @NonNull private final AllByIdsLoadable<Record, UUID> documentLoader;
    @NonNull private final AllByIdsLoadable<Exemplar, Integer> exemplarLoader;
    @NonNull private final IdAndIdsLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final ByIdLoadable<LoanCategory, String> loanCategoryLoader;
    @NonNull private final Codebook<LoanType, Integer> loanTypeLoader;

    /**
     * The output keeps the input order and has one loan per entity.
     */
    @Override
    public List<Loan> convert(@NonNull List<? extends ActiveLoanEntity> entities) {
        // An empty input returns an immutable empty list without calling any loader.
        if (entities.isEmpty()) {
            return List.of();
        }
        // Each loader gets each id at most once; for example, three rows of the same reader cause
        // one reader lookup.
        Map<UUID, Record> documents = byId(documentLoader.getAllByIds(distinct(entities, ActiveLoanEntity::recordId)), Record::getId);
        Map<Integer, Exemplar> exemplars = byId(exemplarLoader.getAllByIds(distinct(entities, ActiveLoanEntity::exemplarId)), Exemplar::getId);
        Map<Integer, BasicUser> users = byId(basicUserLoader.getAllByIds(distinct(entities, ActiveLoanEntity::readerId)), BasicUser::getId);

        return entities.stream()
                .map(entity -> toLoan(entity, documents, exemplars, users))
                .toList();
    }

    /**
     * The state comes from cis_reze unless the row has a return date. Dates depend on that state:
     * LENT and RETURNED loans get endDate as due date and no request date, while every other state
     * gets lendDate as request date. Likewise queueOrder equals cis_reze only on the waiting list.
     * For example, a row with cis_reze 3 in ON_WAITING_LIST gets queueNumber 3, queueOrder 3 and
     * no due date.
     */
    private Loan toLoan(ActiveLoanEntity entity, Map<UUID, Record> documents, Map<Integer, Exemplar> exemplars, Map<Integer, BasicUser> users) {
        LoanState state = entity.returnDate() != null ? LoanState.RETURNED : LoanState.ofCisReze(entity.cisReze());
        // A null record id or a record absent from the batch throws NullPointerException naming
        // the loan id.
        Record document = Objects.requireNonNull(documents.get(entity.recordId()), () -> "Document of loan %s not found".formatted(entity.id()));
        // An exemplar id that the loader did not return is tolerated and gives a loan with no
        // exemplar and no designation.
        Exemplar exemplar = entity.exemplarId() == null ? null : exemplars.get(entity.exemplarId());
        return new Loan(
                LoanId.ofActive(entity.id()),
                loanTypeLoader.getById(entity.timeslotted() ? LoanType.TIMESLOT.getId() : LoanType.STANDARD.getId()),
                state,
                document,
                exemplar,
                Objects.requireNonNull(users.get(entity.readerId()), () -> "Reader of loan %s not found".formatted(entity.id())),
                entity.departmentId() == null ? null : departmentAccessor.getById(entity.departmentId()),
                exemplar == null ? null : exemplar.getBarCode(),
                entity.lendDate(),
                state == LoanState.LENT || state == LoanState.RETURNED ? entity.endDate() : null,
                state == LoanState.LENT || state == LoanState.RETURNED ? null : entity.lendDate(),
                null,
                null,
                null,
                entity.cisReze(),
                state == LoanState.ON_WAITING_LIST ? entity.cisReze() : null,
                entity.overdueNoticesCount(),
                entity.renewalsCount()
        );
    }

    /**
     * Null ids are dropped, so rows without an exemplar add nothing to the batch request.
     */
    private static <ID> List<ID> distinct(List<? extends ActiveLoanEntity> entities, Function<ActiveLoanEntity, ID> idGetter) {
        return entities.stream().map(idGetter).filter(Objects::nonNull).distinct().toList();
    }

    private static <E, ID> Map<ID, E> byId(List<E> items, Function<E, ID> idGetter) {
        // The merge function keeps the first item when the loader returns two with the same id,
        // instead of letting toMap throw.
        return items.stream().collect(Collectors.toMap(idGetter, Function.identity(), (a, b) -> a));
    }
}
