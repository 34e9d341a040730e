/*
 * Maps each payment item to a flat entity row that keeps the payment id, the owner's id, the sum
 * and the amount type's id in place of the objects.
 */
package cz.sollania.portaro.payment;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class PaymentItemsToPaymentItemEntitiesConverter implements Converter<List<PaymentItem>, List<PaymentItemEntity>> {

    @Override
    public List<PaymentItemEntity> convert(@NonNull List<PaymentItem> items) {
        // The result keeps the input's size and order, and Stream.toList makes it unmodifiable.
        return items.stream()
                .map(item -> new PaymentItemEntity(item.getPaymentId(), item.getOwner().getId(), item.getSum(), item.getType().getId()))
                .toList();
    }
}
