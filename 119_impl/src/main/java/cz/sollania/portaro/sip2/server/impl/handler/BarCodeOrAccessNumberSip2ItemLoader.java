/*
 * Turns a SIP2 item identifier into a SIP2 item. It searches exemplars by bar code first and by
 * access number only if the first search finds nothing, then loads the exemplar's record and wraps
 * the record and exemplar together. If neither search matches, an ItemNotFoundException naming the
 * identifier is thrown.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.sip2.server.impl.Sip2Item;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BarCodeOrAccessNumberSip2ItemLoader implements ByIdLoadable<Sip2Item, String> {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    @NonNull private final Sip2DocumentLoader sip2DocumentLoader;

    @Override
    public Sip2Item getById(@NonNull String itemIdentifier) throws ItemNotFoundException {
        // Each getMaxOne returns an Optional with at most one hit. The supplier passed to or runs
        // only when the bar code search is empty, so a bar code match wins when a string matches
        // both fields.
        Exemplar exemplar = exemplarSearchLoader
                .getMaxOne(StaticParamsModifier.of(ExemplarConstants.SearchParams.BAR_CODE, itemIdentifier))
                .or(() -> exemplarSearchLoader.getMaxOne(StaticParamsModifier.of(ExemplarConstants.SearchParams.ACCESS_NUMBER, itemIdentifier)))
                .orElseThrow(() -> new ItemNotFoundException(Exemplar.class, "bar code or access number %s".formatted(itemIdentifier)));

        // The record is looked up by the exemplar's record id, so the item's document is always
        // the record the exemplar belongs to.
        Record document = sip2DocumentLoader.getDocument(exemplar.getRecordId());
        return Sip2Item.ofExemplar(document, exemplar);
    }
}
