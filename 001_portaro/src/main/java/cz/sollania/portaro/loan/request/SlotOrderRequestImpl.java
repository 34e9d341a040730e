/*
 * Order tied to a time slot. As a subclass of StandardOrderRequestImpl it reaches the appserver
 * with type OBJEDNAVKA plus a SLOT value.
 */
package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Objednavka na casovy slot (navsteva studovny).
 */
@Getter
@Setter
@NoArgsConstructor
public class SlotOrderRequestImpl extends StandardOrderRequestImpl {

    @NotNull
    @Nullable private SlotId slotId;

    public SlotOrderRequestImpl(@NonNull User requester, @NonNull List<LoanRequestItem> items, @Nullable SlotId slotId) {
        super(requester, items);
        this.slotId = slotId;
    }
}
