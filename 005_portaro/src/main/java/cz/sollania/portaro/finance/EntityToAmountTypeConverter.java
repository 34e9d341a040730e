package cz.sollania.portaro.finance;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Row of def_popl to amount type; the category (def_typpopl) is known by its id only, which
 * also serves as its name.
 */
public class EntityToAmountTypeConverter implements Converter<AmountTypeEntity, AmountType> {

    @Override
    public AmountType convert(@NonNull AmountTypeEntity entity) {
        return new AmountType(entity.getId(), entity.getName(), new BasicNamedLabeledIdentified<>(entity.getCategoryId(), String.valueOf(entity.getCategoryId())), Boolean.TRUE.equals(entity.getCreditable()),
                entity.getVatRate() == null ? 0.0 : entity.getVatRate());
    }
}
