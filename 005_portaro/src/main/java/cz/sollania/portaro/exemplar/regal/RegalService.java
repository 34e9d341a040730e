package cz.sollania.portaro.exemplar.regal;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.exemplar.Exemplar;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.BeanWrapperImpl;

/**
 * Finds the shelf map of an exemplar: the exemplar property named by the setting
 * OPAC_EXEMP.ExemplarPlacementInfoProperty (e.g. location or signature) gives the map id; an
 * identified value (e.g. a location) gives its id.
 */
@RequiredArgsConstructor
public class RegalService {

    @NonNull private final Codebook<RegalMap, String> regalMapLoader;
    @NonNull private final Provider<@NonNull String> regalMapPropertyProvider;

    public @NonNull String getPropertyProMapuRegalu() {
        return regalMapPropertyProvider.get();
    }

    public Optional<RegalMap> getExemplarRegal(@NonNull Exemplar exemplar) {
        Object value = new BeanWrapperImpl(exemplar).getPropertyValue(getPropertyProMapuRegalu());
        if (value instanceof Identified<?> identified) {
            value = identified.getId();
        }
        if (value == null || value.toString().isBlank()) {
            return Optional.empty();
        }
        return regalMapLoader.findById(value.toString().trim());
    }
}
