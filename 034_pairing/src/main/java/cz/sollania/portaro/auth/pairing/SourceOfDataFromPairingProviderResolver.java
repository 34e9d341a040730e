/*
 * Maps each pairing provider to the contact data source that labels user data taken from that
 * provider.
 */
package cz.sollania.portaro.auth.pairing;

import cz.sollania.portaro.auth.AuthPairingProvider;
import cz.sollania.portaro.user.contact.SourceOfData;

public class SourceOfDataFromPairingProviderResolver {

    public SourceOfData resolve(AuthPairingProvider provider) {
        // This switch has no default, so it must list every enum constant, and a new provider will
        // not compile until a case is added.
        return switch (provider) {
            case MOJEID -> SourceOfData.EXTERNAL_MOJEID;
            case BANKID -> SourceOfData.EXTERNAL_BANKID;
        };
    }

}
