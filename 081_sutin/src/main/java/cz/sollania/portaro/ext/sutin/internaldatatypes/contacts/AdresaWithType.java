/*
 * Pairs one address with the list of type categories assigned to it.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.contacts;

import java.util.List;

public record AdresaWithType(
        Adresa address,
        List<AdresaTyp> addressType) {
}
