package cz.sollania.portaro.payment;

import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

/**
 * Subject of the permission to pay debts of the owner through the named payment provider.
 */
public record PaymentProviderOwnerPair(@NonNull String provider, @NonNull BasicUser owner) {
}
