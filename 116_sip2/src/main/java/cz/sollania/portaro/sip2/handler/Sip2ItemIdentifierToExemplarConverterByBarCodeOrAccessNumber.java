/*
 * Converts a SIP2 item identifier to an exemplar by searching first by bar code and then by access
 * number. When neither search finds an exemplar it throws ItemNotFoundException, which
 * Sip2ExemplarLoader turns into a Sip2HandleException.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class Sip2ItemIdentifierToExemplarConverterByBarCodeOrAccessNumber implements Converter<String, Exemplar> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;

    @Override
    public Exemplar convert(@NonNull String itemIdentifier) {
        // Optional.or is lazy, so the access-number search runs only when the bar-code search
        // finds nothing. When the identifier matches an access number only, the second search
        // returns that exemplar; when both could match, the bar code wins.
        return exemplarSearchLoader.getMaxOne(StaticParamsModifier.of(
                        ExemplarConstants.SearchParams.BAR_CODE, itemIdentifier))
                .or(() -> exemplarSearchLoader.getMaxOne(StaticParamsModifier.of(
                        ExemplarConstants.SearchParams.ACCESS_NUMBER, itemIdentifier)))
                .orElseThrow(() -> new ItemNotFoundException(Exemplar.class, "bar code or access number %s".formatted(itemIdentifier)));
    }
}
