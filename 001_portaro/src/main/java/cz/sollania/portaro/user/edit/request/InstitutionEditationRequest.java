/*
 * Extends UserEditationRequest with four optional institution string fields, offers a factory that
 * prefills a supplier-account request, and reports its kind as INSTITUTION.
 */
package cz.sollania.portaro.user.edit.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.record.KindedIdRecordDescriptor;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.FieldNameConstants;

/**
 * With callSuper set, equality and hashing also cover the inherited fields, so two requests that
 * differ only in superclass fields are unequal.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@FieldNameConstants
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("OptionalUsedAsFieldOrParameterType")
public class InstitutionEditationRequest extends UserEditationRequest {

    public static final int NAME_MAX_LENGTH = 121;
    public static final int ICO_MAX_LENGTH = 121;
    public static final int DIC_MAX_LENGTH = 121;
    public static final int HOMEPAGE_URL_MAX_LENGTH = 121;

    /**
     * As in the editor request, null, empty and present are distinct states here, and a present
     * string carries the NullableNotBlank constraint.
     */
    private @Nullable Optional<@NullableNotBlank String> institutionName;
    private @Nullable Optional<@NullableNotBlank String> institutionIco;
    private @Nullable Optional<@NullableNotBlank String> institutionDic;
    private @Nullable Optional<@NullableNotBlank String> homepageUrl;

    /**
     * Sets authority through ofNullable, so a null descriptor becomes an empty Optional rather
     * than null. It also attaches exactly one default supplier account inside an unmodifiable
     * List.of list.
     */
    public static InstitutionEditationRequest withSupplierAccount(KindedIdRecordDescriptor supplierCompanyAuthority) {
        final InstitutionEditationRequest institutionEditationRequest = new InstitutionEditationRequest();
        institutionEditationRequest.setAuthority(Optional.ofNullable(supplierCompanyAuthority));
        institutionEditationRequest.setSupplierAccounts(Optional.of(List.of(new SupplierAccountEditationRequest())));
        return institutionEditationRequest;
    }

    @Override
    public String getKind() {
        return "INSTITUTION";
    }
}
