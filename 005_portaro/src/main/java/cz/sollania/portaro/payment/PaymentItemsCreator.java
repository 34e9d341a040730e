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
        List<PaymentItem> items = payment.getItems().stream()
                .map(amount -> new PaymentItem(payment.getId(), amount.getOwner(), amount.getSum(), amount.getType()))
                .toList();
        return transactionTemplate.execute(_ -> paymentItemsSaver.save(items));
    }
}
