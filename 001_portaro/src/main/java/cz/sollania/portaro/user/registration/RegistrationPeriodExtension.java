/*
 * Immutable result of a registration extension: the new registration period and the amount to pay
 * for it.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.payment.TypedUserAmount;

import lombok.NonNull;
import lombok.Value;

import org.springframework.util.Assert;

@Value
public class RegistrationPeriodExtension {

        @NonNull
        DateRange newPeriod;
        @NonNull
        TypedUserAmount amountToPay;

        public RegistrationPeriodExtension(@NonNull DateRange registrationPeriod, @NonNull TypedUserAmount amountToPay) {
                this.newPeriod = registrationPeriod;
                this.amountToPay = amountToPay;
                // The check runs after assignment; a negative amount makes Spring's Assert throw
                // IllegalArgumentException, while zero is accepted.
                Assert.isTrue(this.amountToPay.isPositiveOrZero(), "Amount to pay for registration cannot be negative");
        }

        public DateRange newPeriod() {
                return newPeriod;
        }

        public TypedUserAmount amountToPay() {
                return amountToPay;
        }
}
