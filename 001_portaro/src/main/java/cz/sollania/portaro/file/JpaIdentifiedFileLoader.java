/*
 * Reads header rows through the JPA repository and turns each one into a domain header with the
 * converter.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Loads file headers (rows of fulltext_soubory) by ids; the result follows the order of the ids.
 * A file marked deleted is not found by its id.
 */
@RequiredArgsConstructor
public class JpaIdentifiedFileLoader implements ByIdLoadable<IdentifiedFile, Long>, AllByIdsLoadable<IdentifiedFile, Long> {

    @NonNull private final JpaRepository<IdentifiedFileEntity, Long> repository;
    @NonNull private final IdentifiedFileFromEntityConverter converter;

    @Override
    public IdentifiedFile getById(@NonNull Long id) {
        // A row in state DELETED is treated as absent, so it throws ItemNotFoundException just
        // like an unknown id.
        return repository.findById(id).filter(entity -> !FileProcessingState.DELETED.getId().equals(entity.getProcessingStateId())).map(converter::convert).orElseThrow(() -> new ItemNotFoundException(IdentifiedFile.class, id));
    }

    @Override
    public List<IdentifiedFile> getAllByIds(@NonNull List<Long> ids) {
        // Deleted rows are not filtered here, and ids without a row are simply missing, so the
        // list may be shorter than ids. The comparator reorders rows to match ids; for example,
        // ids [7, 3] give file 7 before file 3.
        return repository.findAllById(ids).stream()
                .map(converter::convert)
                .sorted(ComparatorForExplicitIdSorting.forIdentified(ids))
                .toList();
    }
}
