/*
 * Request body for renewing all loans of one lender; lender must be present, while the flag may be
 * omitted.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.user.BasicUser;

import jakarta.validation.constraints.NotNull;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.lang.Nullable;

@Data
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"lender", "ignoreSomeLoansNotRenewed"}))
public final class RenewalAllRequest {

    @NotNull
    private final BasicUser lender;

    @Nullable
    private final Boolean ignoreSomeLoansNotRenewed;

}
