/*
 * Holds the address part of a synchronized company; every field may be null, and a present value
 * must not be blank. SutinCompany fills state with the country id as text.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.companies;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import org.springframework.lang.Nullable;

public record CompanyAddress(@Nullable @NullableNotBlank String street,
                             @Nullable @NullableNotBlank String city,
                             @Nullable @NullableNotBlank String state,
                             @Nullable @NullableNotBlank String zipCode,
                             @Nullable @NullableNotBlank String additionalInformation) {}
