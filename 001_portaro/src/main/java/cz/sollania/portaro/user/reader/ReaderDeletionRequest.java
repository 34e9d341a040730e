/*
 * Immutable form request for deleting a reader. @With yields modified copies, and
 * @FieldNameConstants provides the Fields names that the deletion exceptions refer to.
 */
package cz.sollania.portaro.user.reader;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotNull;

import lombok.Value;
import lombok.With;
import lombok.experimental.FieldNameConstants;

@Form(id = "readerDeletionRequest")
@FieldNameConstants
@Value
@With
public class ReaderDeletionRequest {

    @NotNull
    User user;

    Boolean ignoringUserRegistrationDebt;

    Boolean ignoringActiveUserLoans;

}
