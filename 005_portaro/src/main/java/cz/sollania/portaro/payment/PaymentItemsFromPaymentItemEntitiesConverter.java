/*
 * Converts stored item rows into payment items. Owners are fetched in one batch by their distinct
 * ids and matched through a map, while each amount type is loaded per row. The output keeps the
 * order and count of the input.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class PaymentItemsFromPaymentItemEntitiesConverter implements Converter<List<PaymentItemEntity>, List<PaymentItem>> {

    @NonNull private final AllByIdsLoadable<BasicUser, Integer> basicUsersLoader;
    @NonNull private final ByIdLoadable<AmountType, Integer> amountTypeLoader;

    @Override
    public List<PaymentItem> convert(@NonNull List<PaymentItemEntity> entities) {
        // Empty input returns an empty list without calling the user loader.
        if (entities.isEmpty()) {
            return List.of();
        }
        // Distinct owner ids make one batch call; if the loader returns a user id twice, the first
        // user is kept rather than toMap throwing.
        Map<Integer, BasicUser> owners = basicUsersLoader.getAllByIds(entities.stream().map(PaymentItemEntity::getOwnerId).distinct().toList()).stream()
                .collect(Collectors.toMap(BasicUser::getId, Function.identity(), (a, b) -> a));
        // Each row keeps its own payment id and sum, with the owner taken from the map and the
        // type loaded by id.
        return entities.stream()
                .map(e -> new PaymentItem(e.getPaymentId(), owners.get(e.getOwnerId()), e.getSum(), amountTypeLoader.getById(e.getTypeId())))
                .toList();
    }
}
