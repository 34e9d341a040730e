/*
 * Holds a company's phone, e-mail, bank account and website, each optional; SutinCompany puts the
 * account number into bank and drops an account that is just "/".
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.companies;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import org.springframework.lang.Nullable;

public record CompanyContact(@Nullable @NullableNotBlank String phoneNumber,
                             @Nullable @NullableNotBlank String email,
                             @Nullable @NullableNotBlank String bank,
                             @Nullable @NullableNotBlank String website) {}
