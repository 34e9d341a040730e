/*
 * Turns a stored discardion entity into a Discardion, copying its fields and replacing the
 * replacement way id with the loaded ReplacementWay.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class EntityToDiscardionConverter implements Converter<DiscardionEntity, Discardion> {

    @NonNull
    private final ByIdLoadable<ReplacementWay, String> replacementWayLoader;

    @Override
    public Discardion convert(DiscardionEntity entity) {
        // A null replacement way id gives a null replacement way without calling the loader.
        Optional<ReplacementWay> replacementWay = Optional.ofNullable(entity.getReplacementWayId())
                .map(replacementWayLoader::getById);
        return new Discardion(entity.getId(), entity.getDiscardNumber(), entity.getReason(), replacementWay.orElse(null), entity.getCost(), entity.getConsultationNumber());
    }
}
