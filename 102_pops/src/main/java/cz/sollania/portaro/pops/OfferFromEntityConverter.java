/*
 * Rebuilds an Offer from its stored row, turning the stored user ids and supplier record UUID into
 * loaded objects, so each conversion costs up to two user lookups and one record lookup.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class OfferFromEntityConverter implements Converter<OfferEntity, Offer> {

    @NonNull ByIdLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull ByIdLoadable<Record, UUID> nonDetailedRecordLoader;


    @Override
    public Offer convert(@NonNull OfferEntity source) {
        // Arguments follow the Offer constructor order, which differs from the entity's: delete
        // date precedes note and the deleting user comes last. Only the amount is stored, so every
        // converted price gets the default currency.
        return new Offer(
                source.getId(),
                source.getDemandId(),
                basicUserLoader.getById(source.getSupplierRepresentativeId()),
                nonDetailedRecordLoader.getById(source.getSupplierRecordId()),
                source.getQuantity(),
                new Price(source.getPriceAmount(), Currency.createDefault()),
                source.getCreateDate(),
                source.getDeleteDate(),
                source.getNote(),
                ObjectUtil.elvis(source.getDeletedByUserId(), basicUserLoader::getById)
        );
    }
}
