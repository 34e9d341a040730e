/*
 * Immutable Lombok value pairing a capability with an optional request object and an optional
 * form; equality uses all three.
 */
package cz.sollania.portaro.loan.request.form;

import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.loan.availability.capability.Capability;

import javax.annotation.Nullable;

import lombok.NonNull;
import lombok.Value;

@Value
public class LoanRequestOption {
    @NonNull
    Capability capability;
    @Nullable
    Object formObject;
    @Nullable
    Form form;
}
