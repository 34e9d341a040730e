package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Manual fix of a match. Found: the match becomes manually edited, naming no earlier inventory (as
 * the execution names none for a found exemplar), and, unless the exemplar is already captured in
 * the inventory, a capture of it is added, so a next execution finds it too.
 * Not found: the captures of the exemplar in the inventory are deleted, also those of its bar code
 * or access number without the exemplar, and the match names the earlier inventory which did not
 * find the exemplar either, as the execution names it. Either way, the match counts the pieces
 * captured after the fix less the exemplar's pieces (rozdil, as the execution, lent pieces aside),
 * and the later inventories which did not find the exemplar name the earlier one as their
 * execution would now.
 */
@RequiredArgsConstructor
public class MatchEditor {

    @NonNull private final Saver<Capture, Capture> captureSaver;
    @NonNull private final Saver<Match, Match> matchSaver;
    @NonNull private final ByIdLoadable<Exemplar, Integer> exemplarLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Capture> captureSearchLoader;
    @NonNull private final Deleter<Capture> captureDeleter;
    @NonNull private final MatchFinder matchFinder;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;

    public Match setFound(@NonNull Match match, boolean found) {
        Integer exemplarId = match.exemplar().getId();
        Match current = matchFinder.find(match.inventory(), exemplarId)
                .orElseThrow(() -> new ItemNotFoundException(Match.class, match.id()));
        Exemplar exemplar = exemplarLoader.getById(exemplarId);
        List<Capture> exemplarCaptures = captureSearchLoader.getContent(RangePaging.forAll(), p -> p.set(InventoryConstants.SearchParams.INVENTORY, List.of(current.inventory().getId()))).stream()
                .filter(capture -> capture.getExemplar().isPresent() ? capture.getExemplar().get().getId().equals(exemplarId) : isIdentifierOf(capture.getIdentifier(), exemplar))
                .toList();

        MatchState newState;
        Inventory previousInventory = null;
        int captured = 0;
        if (found) {
            if (exemplarCaptures.isEmpty()) {
                String identifier = exemplar.getBarCode() != null ? exemplar.getBarCode() : exemplar.getAccessNumber() != null ? exemplar.getAccessNumber() : String.valueOf(exemplarId);
                captureSaver.save(new Capture(null, current.inventory(), identifier, exemplar, 1, CaptureWay.INVENTORY));
            }
            captured = exemplarCaptures.isEmpty() ? 1 : exemplarCaptures.stream().mapToInt(Capture::getQuantity).sum();
            newState = MatchState.MANUALLY_EDITED;
        } else {
            exemplarCaptures.forEach(captureDeleter::delete);
            newState = MatchState.NOT_FOUND;
            previousInventory = matchFinder.findLastNotFoundBefore(current.inventory(), exemplarId).map(Match::inventory).orElse(null);
        }
        int quantity = exemplar.getQuantity() == null ? 1 : exemplar.getQuantity();
        Match saved = matchSaver.save(new Match(current.id(), current.inventory(), previousInventory, current.record(), current.exemplar(), newState,
                current.barCode(), current.signature(), current.accessNumber(), current.location(), current.loanCategory(), current.thematicGroup(),
                current.exemplarStatus(), current.customValue(), captured - quantity));
        matchFinder.renameAsPreviousInLaterMatches(current.inventory());
        return saved;
    }

    /**
     * A capture without exemplar counts for the exemplar of its bar code or access number (as in the execution),
     * by access number only when that is no exemplar's bar code.
     */
    private boolean isIdentifierOf(String identifier, Exemplar exemplar) {
        return Stream.of(exemplar.getBarCode(), exemplar.getAccessNumber())
                .filter(value -> value != null && !value.isBlank() && InventoryProcessExecutor.normalize(value).equals(InventoryProcessExecutor.normalize(identifier)))
                .anyMatch(value -> value.equals(exemplar.getBarCode()) || !InventoryProcessExecutor.isBarCodeOfAnExemplar(exemplarSearchLoader, value));
    }
}
