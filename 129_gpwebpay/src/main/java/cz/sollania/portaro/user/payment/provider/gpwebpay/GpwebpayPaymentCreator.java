package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentSaveCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class GpwebpayPaymentCreator {
    
    @NonNull
    private final Saver<PaymentSaveCommand<GpwebpayPayment>, GpwebpayPayment> gpwebpayPaymentSaver;
    
    @NonNull
    private final TransactionTemplate transactionTemplate;
    
    /**
     * Creates and persists a new domain {@link GpwebpayPayment} object
     *
     * @param command                    command providing the context and current auth for saving
     * @param payment                    payment wrapped by the created object
     * @param gpwebpayCreatedOrderNumber order number created at GP webpay
     * @param gpwebpayGatewayUrl         URL of the GP webpay gateway
     * @return persisted instance of {@link GpwebpayPayment} domain object
     */
    public GpwebpayPayment create(@NonNull PayCommand command, @NonNull Payment payment, @NonNull String gpwebpayCreatedOrderNumber,
                                  @NonNull String gpwebpayGatewayUrl) {
        // Creation and save run in one transaction, so a failing save rolls back and no
        // half-written payment stays behind.
        return transactionTemplate.execute(status -> {
            GpwebpayPayment gpwebpayPayment = new GpwebpayPayment(payment, gpwebpayCreatedOrderNumber, gpwebpayGatewayUrl);
            // The save result is ignored and the locally built instance is returned, carrying the
            // context and auth of the pay command.
            gpwebpayPaymentSaver.save(
                    new PaymentSaveCommand<>(gpwebpayPayment, command.ctx(), command.currentAuth())
            );
            return gpwebpayPayment;
        });
    }
}
