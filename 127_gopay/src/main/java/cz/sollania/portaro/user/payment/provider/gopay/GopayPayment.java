/*
 * Wraps a core payment through PaymentProxy and adds the gateway's payment id, which must not be
 * null.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentProxy;

import lombok.NonNull;

public class GopayPayment extends PaymentProxy {

    @NonNull
    private final Long gopayPaymentId;

    public GopayPayment(@NonNull Payment payment, @NonNull Long gopayPaymentId) {
        super(payment);
        this.gopayPaymentId = gopayPaymentId;
    }

    public long getGopayPaymentId() {
        return gopayPaymentId;
    }

    /**
     * Returns the gateway id as a string, so 3000123456 becomes "3000123456". The method is left
     * out of JSON output.
     */
    @NonNull
    @JsonIgnore
    public String getProviderPaymentId() {
        return String.valueOf(getGopayPaymentId());
    }
}
