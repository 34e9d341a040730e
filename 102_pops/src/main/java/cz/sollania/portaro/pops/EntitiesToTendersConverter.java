/*
 * Converts a list of tender entities into Tender objects. It first loads the creator users for all
 * entities through BatchFiller, keyed by each entity's creator id, and then maps each entity with
 * its creator attached.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class EntitiesToTendersConverter implements Converter<List<? extends TenderEntity>, List<Tender>> {

    @NonNull
    private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public List<Tender> convert(@NonNull List<? extends TenderEntity> entities) {
        // The result is keyed by the entity objects themselves, so the lookup below must use the
        // same instances.
        Map<? extends TenderEntity, @NonNull BasicUser> entityToCreatorMap =
                BatchFiller.of(basicUserLoader).load(entities, TenderEntity::getCreatorId);

        return ListUtil.convert(entities, entity -> new Tender(new TenderData(
                entity.getId(),
                entity.getName(),
                entity.getCreateDate(),
                entity.getOpenDate(),
                entity.getStartDate(),
                entity.getEndDate(),
                entity.getEvaluationDate(),
                entity.getDeleteDate().orElse(null),
                entity.getDefaultDaysToSupply(),
                entityToCreatorMap.get(entity)
        )));
    }

}
