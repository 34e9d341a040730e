/*
 * Resolves an NCIP item identifier to an exemplar by parsing its value as the integer exemplar ID
 * and loading the exemplar with that ID.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.ncip.impl.NcipUtil;
import cz.sollania.portaro.ncip.schema.ItemId;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties("exemplarLoader"))
public class NcipItemIdToExemplarConverterById implements Converter<ItemId, Exemplar> {
    
    @NonNull ByIdLoadable<Exemplar, Integer> exemplarLoader;

    @Override
    public Exemplar convert(ItemId itemId) {
        // Example: the value "42" loads exemplar 42. The message is passed to NcipUtil.parseInt
        // for values that are not integers.
        int exemplarId = NcipUtil.parseInt(itemId.getItemIdentifierValue(), "Invalid item ID format");
        return exemplarLoader.getById(exemplarId);
    }
    
}
