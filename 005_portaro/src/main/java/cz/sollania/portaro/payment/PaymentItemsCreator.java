package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Saves the items of a (saved) payment.
 */
@RequiredArgsConstructor
public class PaymentItemsCreator {

    @NonNull private final Saver<List<PaymentItem>, List<PaymentItem>> paymentItemsSaver;
    @NonNull private final TransactionTemplate transactionTemplate;

    public List<PaymentItem> create(@NonNull Payment payment) {
        List<TypedUserAmount> amounts = payment.getItems();
        // items alike in owner, type and sum would be one row of platby_placeni_polozky (its key), the others lost: then each owner's items of a type are saved summed
        if (amounts.stream().map(amount -> List.of(amount.getOwner().getId(), amount.getType().getId(), amount.getSum().stripTrailingZeros())).distinct().count() < amounts.size()) {
            amounts = amounts.stream().collect(Collectors.undepartmentingSummer());
        }
        List<PaymentItem> items = amounts.stream()
                .map(amount -> new PaymentItem(payment.getId(), amount.getOwner(), amount.getSum(), amount.getType()))
                .toList();
        return transactionTemplate.execute(_ -> paymentItemsSaver.save(items));
    }
}
