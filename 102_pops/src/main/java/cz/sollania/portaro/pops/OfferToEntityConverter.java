/*
 * Flattens an Offer into its row form: linked users and the supplier authority become ids, the
 * price keeps only its amount, and an absent deleter or delete date becomes null.
 */
package cz.sollania.portaro.pops;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static cz.sollania.portaro.commons.util.ObjectUtil.getIdOrNull;

public class OfferToEntityConverter implements Converter<Offer, OfferEntity> {
    @Override
    public OfferEntity convert(@NonNull Offer source) {
        // The supplier authority id lands in supplierRecordId, which the reverse converter loads
        // back as a record.
        return new OfferEntity(
                source.getId(),
                source.getDemandId(),
                source.getSupplierRepresentative().getId(),
                source.getSupplierAuthority().getId(),
                source.getQuantity(),
                source.getPrice().amount(),
                source.getCreateDate(),
                getIdOrNull(source.getDeletedBy()),
                source.getDeleteDate().orElse(null),
                source.getNote()
        );
    }
}
