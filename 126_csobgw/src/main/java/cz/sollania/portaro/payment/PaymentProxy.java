package cz.sollania.portaro.payment;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.Delegate;

/**
 * A payment of a provider: the provider's own data beside the common payment it wraps, to which
 * every payment member is delegated (state changes included).
 */
public abstract class PaymentProxy implements Payment {

    @Delegate(types = Payment.class)
    @Getter(onMethod_ = @JsonIgnore)
    @NonNull
    private final Payment payment;

    protected PaymentProxy(@NonNull Payment payment) {
        this.payment = payment;
    }
}
