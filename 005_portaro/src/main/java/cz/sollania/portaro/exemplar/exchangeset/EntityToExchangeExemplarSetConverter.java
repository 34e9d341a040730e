/*
 * Turns an exchange set row into its domain object, copying only the id and name.
 */
package cz.sollania.portaro.exemplar.exchangeset;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class EntityToExchangeExemplarSetConverter implements Converter<ExchangeExemplarSetEntity, ExchangeExemplarSet> {

    @Override
    public ExchangeExemplarSet convert(@NonNull ExchangeExemplarSetEntity entity) {
        return new ExchangeExemplarSet(entity.getId(), entity.getName());
    }
}
