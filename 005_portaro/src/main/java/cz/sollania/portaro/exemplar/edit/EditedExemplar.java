package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarProxy;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Exemplar to save, with the department and authentication the save is done in. A set last
 * modification date replaces the one of the wrapped exemplar.
 */
public class EditedExemplar extends ExemplarProxy {

    @Getter @NonNull private final Department ctx;
    @Getter @NonNull private final UserAuthentication currentAuth;
    @Setter @Nullable private Instant lastModificationDate;

    public EditedExemplar(@NonNull Exemplar exemplar, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        super(exemplar);
        this.ctx = ctx;
        this.currentAuth = currentAuth;
    }

    @Override
    public Instant getLastModificationDate() {
        return lastModificationDate != null ? lastModificationDate : super.getLastModificationDate();
    }
}
