/*
 * Plain record holding the local private key and certificate strings.
 */
package cz.sollania.portaro.auth.saml2.sp;

import lombok.NonNull;

public record Saml2ServiceProviderLocalEncryptionProperties(
        @NonNull String privateKeyString,
        @NonNull String certificateString
) {}
