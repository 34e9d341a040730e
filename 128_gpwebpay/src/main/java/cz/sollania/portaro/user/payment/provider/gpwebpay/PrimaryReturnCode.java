/*
 * Looks up a PRCODE by a linear search over values(), returning the first constant whose number
 * equals the given one. OTHER is the fallback, and -1 also maps to it.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import java.util.Arrays;

/**
 * Primary return code (PRCODE) of the payment gateway, keyed by number; a number not listed is
 * OTHER.
 */
public enum PrimaryReturnCode {
    OK(0),
    FIELD_TOO_LONG(1),
    FIELD_TOO_SHORT(2),
    INCORRECT_CONTENT_OF_FIELD(3),
    FIELD_IS_NULL(4),
    MISSING_REQUIRED_FIELD(5),
    UNKNOWN_MERCHANT(11),
    DUPLICATE_ORDER_NUMBER(14),
    OBJECT_NOT_FOUND(15),
    OBJECT_NOT_IN_VALID_STATE(20),
    TECHNICAL_PROBLEM_IN_AC(26),
    DECLINED_IN_3D(28),
    DECLINED_IN_AC(30),
    WRONG_DIGEST(31),
    SESSION_EXPIRED(35),
    CARDHOLDER_CANCELLED_PAYMENT(50),
    TECHNICAL_PROBLEM(1000),
    OTHER(-1);

    private final int number;

    PrimaryReturnCode(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /**
     * A null number matches nothing and yields OTHER, as does any unlisted value such as 99. The
     * null check comes before unboxing, so null never throws.
     */
    public static PrimaryReturnCode getByNumber(Integer number) {
        return Arrays.stream(values())
                .filter(code -> number != null && code.number == number)
                .findFirst()
                .orElse(OTHER);
    }
}
