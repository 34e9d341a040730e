package cz.sollania.portaro.user.discount;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The user's discount request waits for approval, the registration can not be extended meanwhile
 * (a conflict with the waiting request, 409).
 */
@ResponseStatus(HttpStatus.CONFLICT)
@Getter
public class DiscountApprovalInProgressException extends RuntimeException implements UserFriendlyException {

    @NonNull private final Text text = Texts.ofMessageCodedOrNative("user.discount.ApprovalInProgress", "Žádost o slevu čeká na schválení, registraci nyní nelze prodloužit.");

    public DiscountApprovalInProgressException(String message) {
        super(message);
    }
}
