package cz.sollania.portaro.exemplar.account;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class EntityToAccountConverter implements Converter<AccountEntity, Account> {

    @Override
    public Account convert(@NonNull AccountEntity entity) {
        return new Account(entity.getId(), entity.getName(), entity.getOrder(), entity.getDflt());
    }
}
