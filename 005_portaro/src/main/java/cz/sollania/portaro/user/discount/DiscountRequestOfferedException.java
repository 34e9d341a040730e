package cz.sollania.portaro.user.discount;

import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.exception.AdditionalFieldsException;
import cz.sollania.portaro.user.BasicUser;

import java.util.Map;

import lombok.Getter;

/**
 * Stops a paid registration extension so that the user can first ask for a discount; extending
 * with the discount request ignored goes ahead.
 */
public class DiscountRequestOfferedException extends RuntimeException implements AdditionalFieldsException, SeveritedException {

    @Getter
    private final BasicUser user;
    @Getter
    private final int severity = 0x2;

    public DiscountRequestOfferedException(String message, BasicUser user) {
        super(message);
        this.user = user;
    }

    @Override
    public Map<String, Object> getAdditionalFields() {
        return Map.of("user", user);
    }
}
