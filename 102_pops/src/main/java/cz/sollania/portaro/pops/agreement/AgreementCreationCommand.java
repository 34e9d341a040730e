/*
 * Holds every field needed to create an agreement, with two factories that fix the type string.
 * AgreementFromEntityConverter later branches on that same string. Both factories store the
 * supplier UUID as its toString text and leave the confirm and delete dates null.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

public record AgreementCreationCommand(

        @NonNull Integer tenderId,
        @NonNull String supplierRecordId,
        @NonNull Instant createDate,
        @Nullable Instant confirmDate,
        @Nullable Instant deleteDate,
        @Nullable String type,
        @Nullable Long fulltextAgreement,
        @Nullable Long fulltextSignedAgreement,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department ctx

) {

    /**
     * Builds a blank agreement of type "button" with no files attached; AgreementProcessor uses it
     * when a supplier confirms without any existing agreement.
     */
    public static AgreementCreationCommand ofButtonNewBlank(
            @NonNull Integer tenderId,
            @NonNull UUID supplierRecordId,
            @NonNull Instant createDate,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department ctx
    ) {
        return new AgreementCreationCommand(
                tenderId,
                supplierRecordId.toString(),
                createDate,
                null,
                null,
                "button",
                null,
                null,
                currentAuth,
                ctx
        );
    }

    /**
     * Builds a "file-signing" agreement whose fulltextAgreement is the original file's id, while
     * the signed-file slot stays null at creation.
     */
    public static AgreementCreationCommand ofNewSignedFile(
            @NonNull Integer tenderId,
            @NonNull UUID supplierRecordId,
            @NonNull Instant createDate,
            @NonNull IdentifiedFile originalFile,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department ctx
    ) {
        return new AgreementCreationCommand(
                tenderId,
                supplierRecordId.toString(),
                createDate,
                null,
                null,
                "file-signing",
                originalFile.getId(),
                null,
                currentAuth,
                ctx
        );
    }

}
