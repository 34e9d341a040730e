package cz.sollania.portaro.user.entity;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.validation.constraints.Min;

import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * {@link cz.sollania.portaro.user.User}
 */
public record UserEntity(
        @NonNull @Min(1) Integer id,
        @NullableNotBlank String printableName,
        @NonNull UUID creationEventId,
        @Nullable UUID activationEventId,
        @Nullable UUID anonymizationEventId,
        @Nullable UUID deletionEventId,
        @NullableNotBlank String username,
        @NullableNotBlank String passwordHash,
        @NullableNotBlank String syncId,
        @Nullable UserAuthorityEntity userAuthority,
        @Nullable PersonEntity person,
        @Nullable InstitutionEntity institution,
        @Nullable LibraryEntity library,
        @Nullable SoftwareEntity software,
        @Nullable ReaderAccountEntity readerAccount,
        @Nullable EditorAccountEntity editorAccount,
        @Nullable SupplierAccountEntity supplierAccount
) {

}
