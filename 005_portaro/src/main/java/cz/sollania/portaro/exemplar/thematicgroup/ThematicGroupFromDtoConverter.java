/*
 * Builds the immutable ThematicGroup from an entity by copying code, name and order unchanged,
 * with a null order passed through.
 */
package cz.sollania.portaro.exemplar.thematicgroup;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class ThematicGroupFromDtoConverter implements Converter<ThematicGroupEntity, ThematicGroup> {

    @Override
    public ThematicGroup convert(@NonNull ThematicGroupEntity entity) {
        return new ThematicGroup(entity.getId(), entity.getName(), entity.getOrder());
    }
}
