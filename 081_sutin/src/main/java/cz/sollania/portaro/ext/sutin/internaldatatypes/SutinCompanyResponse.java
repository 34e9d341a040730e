/*
 * Groups the data read for one company: its company row, its addresses each paired with their
 * types, and its contacts.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes;

import cz.sollania.portaro.ext.sutin.internaldatatypes.companies.Spolecnost;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaWithType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.Kontakt;

import java.util.List;

public record SutinCompanyResponse(
    Spolecnost companyData,
    List<AdresaWithType> addresses,
    List<Kontakt> contacts
) {}
