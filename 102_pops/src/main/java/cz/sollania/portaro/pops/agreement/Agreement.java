package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.SoftDeletable;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.springframework.lang.NonNull;

/**
 * An agreement is identified by a string id and tied to one tender and one supplier record, and it
 * can be soft-deleted.
 */
public interface Agreement extends Identified<String>, SoftDeletable {

    /**
     * Stored in the fk_rizeni column and typed as Integer.
     */
    @NonNull Integer getTenderId();

    @NonNull UUID getSupplierRecordId();

    // identifikace času vzniku záznamu
    @NonNull Instant getCreateDate();

    // identifikace času, kdy uživatel potvrdil dodací smlouvu => nemusí být vytvořena, může být potvrzena i později
    Optional<Instant> getConfirmDate();

    // mutable => změnitelný
    void confirm(Instant confirmDate);

}
