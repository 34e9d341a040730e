/*
 * Decides per department whether a redirect-binding request must carry signature parameters. When
 * it must, both parameters have to be present and the algorithm has to be the single accepted one.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

import static java.lang.String.format;

@Slf4j
@AllArgsConstructor
public class Saml2RequestSignatureValidator {

    /**
     * When this gives false for the department, validation returns at once and the parameters are
     * not inspected.
     */
    private final @NonNull ContextualProvider<Department, @NonNull Boolean> authNRequestSignatureRequiredProvider;

    /**
     * Called by the controller before the request is decoded or the user is checked.
     */
    public void validate(@NonNull Department currentDepartment,
                         @Nullable String signatureAlgorithm, @Nullable String signature) {
        validateSignatureIfRequired(currentDepartment, signatureAlgorithm, signature);
    }

    // Only checks presence of the signature parameters and the supported algorithm, the signature itself is not verified here
    private void validateSignatureIfRequired(@NonNull Department currentDepartment,
                                             @Nullable String signatureAlgorithm, @Nullable String signature) {
        if (!authNRequestSignatureRequiredProvider.getOn(currentDepartment)) {
            return;
        }
        // A missing parameter fails with a NullPointerException carrying this message.
        Objects.requireNonNull(signatureAlgorithm, "Signature algorigm (SignAlg parameter) is required");
        Objects.requireNonNull(signature, "Signature (Signature parameter) is required");

        // This is the RSA-SHA256 algorithm URI. Matching is exact string equality, so any other
        // algorithm is rejected.
        String supportedSignature = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
        if (!signatureAlgorithm.equals(supportedSignature)) {
            throw new UnsupportedOperationException(format("Only %s SAML2 request signature is supported, but is %s",
                    supportedSignature, signatureAlgorithm));
        }
    }
}
