/*
 * Exposes two GET endpoints for the current department: one returns the generated SAML
 * identity-provider metadata as XML, and the other serves the institution logo resized to a fixed
 * height.
 */
package cz.sollania.portaro.auth.saml2.idp.metadata;

import cz.sollania.portaro.commons.web.DownloadFileStreamConsumer;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericController;

import jakarta.servlet.http.HttpServletResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@RequiredArgsConstructor
@Slf4j
public class Saml2IdentityProviderMetadataController extends GenericController {

    @NonNull
    private final Saml2IdentityProviderMetadataGenerator saml2IdentityProviderMetadataGenerator;

    /**
     * The returned string is written directly to the response body as application/xml; if the
     * department has no logo custom file, generation fails.
     */
    @GetMapping(value = "/auth/saml2-idp", produces = "application/xml")
    @ResponseBody
    public String metadata(@CurrentDepartment Department currentDepartment) {
        return saml2IdentityProviderMetadataGenerator.generate(currentDepartment);
    }

    @GetMapping("/auth/saml2-idp/organization-logo")
    public void organizationLogo(@CurrentDepartment Department currentDepartment, HttpServletResponse response) {
        // The metadata's institutionLogoUrl points at this path, and both use the same resizing,
        // so the served image matches the dimensions written into the metadata.
        saml2IdentityProviderMetadataGenerator.streamResizedLogoImage(currentDepartment, new DownloadFileStreamConsumer(response));
    }
}
