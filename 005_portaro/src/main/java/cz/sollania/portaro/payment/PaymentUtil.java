package cz.sollania.portaro.payment;

import lombok.NonNull;

/**
 * Provider names are "type" or "type-variant" (cash, terminal-virtual, terminal-gpe, gateway-gopay...).
 */
public class PaymentUtil {

    /**
     * Whether the provider name is the type itself or one of its variants.
     */
    public static boolean isOfType(@NonNull String providerName, @NonNull String type) {
        return providerName.equals(type) || providerName.startsWith(type + "-");
    }
}
