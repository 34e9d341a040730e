/*
 * Serves tenders from a Codebook. Lookup by id is passed straight through, and the active list is
 * filtered in memory from every tender the codebook returns.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"tenderCodebook"})))
public class TenderLoaderDelegating implements TenderLoader {

    private final @NonNull Codebook<Tender, Integer> tenderCodebook;

    @Override
    public List<Tender> getAllActive() {
        // A tender is active if it is not deleted, its open date has passed, and its end date was
        // less than 180 days ago. A tender that ended 100 days ago is still listed; one that ended
        // 200 days ago is not. Instant.now is called separately for each tender and each filter.
        return tenderCodebook.getAll().stream()
                .filter(tender -> !tender.isDeleted())
                .filter(tender -> tender.getOpenDate().isBefore(Instant.now()))
                .filter(tender -> tender.getEndDate().plus(180, ChronoUnit.DAYS).isAfter(Instant.now()))
                .toList();
    }

    @Override
    public Tender getById(@NonNull Integer id) throws ItemNotFoundException {
        return tenderCodebook.getById(id);
    }

}
