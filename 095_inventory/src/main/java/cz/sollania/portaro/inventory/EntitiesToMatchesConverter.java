/*
 * Converts a list of MatchEntity rows into Match domain objects. Documents and exemplars are
 * loaded in batches for the whole list first and read back per entity from the resulting maps.
 * Inventories and match states are loaded per entity by id. Location, loan category, thematic
 * group and exemplar status come from string ids through injected converters whose results must
 * not be null.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.exemplar.ExemplarDescriptor;
import cz.sollania.portaro.exemplar.customvalue.CustomValue;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class EntitiesToMatchesConverter implements Converter<List<? extends MatchEntity>, List<Match>> {

    private final @NonNull ByIdLoadable<Inventory, Integer> inventoryLoader;
    private final @NonNull ByIdLoadable<MatchState, Integer> matchStateLoader;
    private final @NonNull IdAndIdsLoadable<? extends Record, Integer> nonDetailedDocumentByKindedIdLoader;
    private final @NonNull AllByIdsLoadable<? extends ExemplarDescriptor, Integer> exemplarLoader;
    private final @NonNull Converter<@NonNull String, @NonNull Location> fallbackingStringIdToLocationConverter;
    private final @NonNull Converter<@NonNull String, @NonNull LoanCategory> fallbackingStringIdToLoanCategoryConverter;
    private final @NonNull Converter<@NonNull String, @NonNull ThematicGroup> fallbackingStringIdToThematicGroupConverter;
    private final @NonNull Converter<@NonNull String, @NonNull ExemplarStatus> fallbackingStringIdToExemplarStatusConverter;

    @Override
    public List<Match> convert(final @NonNull List<? extends MatchEntity> entities) {

        // Records are batch-loaded by the entities' document ids, and Record::getKindedId is the
        // key read from each loaded record to pair it with the entity whose document id it
        // matches.
        final Map<? extends MatchEntity, @NonNull ? extends Record> entityToDocumentMap = DataUtils.batchLoadDtoValue(
                entities,
                MatchEntity::getDocumentId,
                cz.sollania.portaro.record.Record::getKindedId,
                this.nonDetailedDocumentByKindedIdLoader,
                false,
                false
        );

        // Exemplars are filled in one batch in the same way; an entity missing from either map
        // passes null for that value to Match.
        final Map<? extends MatchEntity, @NonNull ? extends ExemplarDescriptor> entitytoToExemplarMap = BatchFiller.of(this.exemplarLoader).load(
                entities,
                MatchEntity::getExemplarId
        );

        return ListUtil.convert(
                entities,
                source -> {

                    final Inventory inventory = this.inventoryLoader.getById(source.getInventoryId());
                    // A previous inventory id of null and one of zero both mean none, so neither
                    // reaches the loader; e.g. 0 gives a null previousInventory, while 5 loads
                    // inventory 5.
                    final Inventory previousInventory = NumberUtil.emptyIfNullOrZero(source.getPreviousInventoryId()).map(this.inventoryLoader::getById).orElse(null);
                    final MatchState matchState = matchStateLoader.getById(source.getMatchStateId());

                    // Each converter result goes through requireNonNull, so a null conversion
                    // stops the whole list with a NullPointerException instead of putting a null
                    // into Match.
                    final Location location = Objects.requireNonNull(this.fallbackingStringIdToLocationConverter.convert(source.getLocationIdString()));
                    final LoanCategory loanCategory = Objects.requireNonNull(this.fallbackingStringIdToLoanCategoryConverter.convert(source.getLoanCategoryIdString()));
                    final ThematicGroup thematicGroup = Objects.requireNonNull(this.fallbackingStringIdToThematicGroupConverter.convert(source.getThematicGroupIdString()));
                    final ExemplarStatus exemplarStatus = Objects.requireNonNull(this.fallbackingStringIdToExemplarStatusConverter.convert(source.getExemplarStatusIdString()));
                    // No converter is involved here; the raw custom value string is passed as both
                    // constructor arguments.
                    final CustomValue customValue = new CustomValue(source.getCustomValueIdString(), source.getCustomValueIdString());

                    return new Match(
                            source.getId(),
                            inventory,
                            previousInventory,
                            entityToDocumentMap.get(source),
                            entitytoToExemplarMap.get(source),
                            matchState,
                            StringUtil.notBlankTrimmedString(source.getBarCode()),
                            StringUtil.notBlankTrimmedString(source.getSignature()),
                            StringUtil.notBlankTrimmedString(source.getAccessNumber()),
                            location,
                            loanCategory,
                            thematicGroup,
                            exemplarStatus,
                            customValue,
                            source.getChunksDelta()
                    );
                }
        );
    }
}
