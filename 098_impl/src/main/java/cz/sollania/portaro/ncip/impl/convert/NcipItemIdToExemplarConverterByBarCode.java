/*
 * Finds the exemplar whose bar code matches an NCIP item identifier value. It runs a parameterized
 * exemplar search with only the bar code parameter set and requests a single-result page. The
 * returned list is then passed to DataUtils.requireSingle with a description that names the bar
 * code.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties("exemplarSearchLoader"))
public class NcipItemIdToExemplarConverterByBarCode implements Converter<ItemId, Exemplar> {
    
    @NonNull ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;

    @Override
    public Exemplar convert(ItemId itemId) {
        String barCode = itemId.getItemIdentifierValue();
        // The lambda fills in the search parameters, and the page from RangePaging.forSingle()
        // limits the request to a single result.
        List<Exemplar> foundExemplars = exemplarSearchLoader.getContent(RangePaging.forSingle(), p -> p.set(ExemplarConstants.SearchParams.BAR_CODE, barCode));
        // The description names the searched bar code, so a failed lookup reports which code was
        // used.
        return DataUtils.requireSingle(foundExemplars, Exemplar.class, "bar code %s".formatted(barCode));
    }
    
}
