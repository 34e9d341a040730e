package cz.sollania.portaro.exemplar.account;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class EntityToAccountConverter implements Converter<AccountEntity, Account> {

    @Override
    public Account convert(@NonNull AccountEntity entity) {
        // an account whose je_default was never set is not the default one
        return new Account(entity.getId(), entity.getName(), entity.getOrder(), Boolean.TRUE.equals(entity.getDflt()));
    }
}
