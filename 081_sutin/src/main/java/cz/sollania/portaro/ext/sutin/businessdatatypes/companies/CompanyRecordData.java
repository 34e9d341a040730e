/*
 * Carries the business data stored for a synchronized company: a required name, two required
 * flags, four optional identifiers and codes, and nested address and contact records. SutinCompany
 * sets isDivision when a linked division id resolves and isCenter when the company has a code.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.companies;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record CompanyRecordData(@NonNull String companyName,
                                @NonNull Boolean isDivision,
                                @NonNull Boolean isCenter,
                                @Nullable @NullableNotBlank String companyIdNumber,
                                @Nullable @NullableNotBlank String taxIdNumber,
                                @Nullable @NullableNotBlank String code,
                                @Nullable @NullableNotBlank String customer,
                                CompanyAddress companyAddress,
                                CompanyContact companyContact) {}
