/*
 * Answers an NCIP LookupAgency message by building a LookupAgencyResponse for the department the
 * request came in on. It fills in the agency id only when the request carries one. It then walks
 * the requested element types and, for each of three recognised values, adds a name, address or
 * authentication prompt block to the response. That content comes from the department's system
 * institution or its user registration URL, while the scheme and type values are fixed in the
 * code. Values that match none of the three cases add nothing.
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.handler.UnwrappedHandler;
import cz.sollania.portaro.ncip.schema.AgencyAddressInformation;
import cz.sollania.portaro.ncip.schema.AuthenticationPrompt;
import cz.sollania.portaro.ncip.schema.LookupAgency;
import cz.sollania.portaro.ncip.schema.LookupAgencyResponse;
import cz.sollania.portaro.ncip.schema.OrganizationNameInformation;
import cz.sollania.portaro.ncip.schema.PhysicalAddress;
import cz.sollania.portaro.ncip.schema.PromptInput;
import cz.sollania.portaro.ncip.schema.PromptOutput;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;
import cz.sollania.portaro.ncip.schema.UnstructuredAddress;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Lombok builds the constructor parameters in field declaration order, so the names listed here
 * must keep the same order as the four fields below, or the bean properties would bind to the
 * wrong parameters.
 */
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"systemInstitutionProvider", "userRegistrationUrl", "ncipAgencyIdProvider", "stringToNcipUnstructuredAddressConverter"}))
public class LookupAgencyHandler implements UnwrappedHandler<LookupAgency, LookupAgencyResponse> {

    // Resolved per department on every use. It supplies both the organization name and the inlined
    // address.
    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    // Per-department URL that is sent back as the data of the authentication prompt.
    @NonNull
    private final ContextualProvider<Department, String> userRegistrationUrl;
    @NonNull
    private final NcipAgencyIdProvider ncipAgencyIdProvider;
    // Turns the institution's inlined address string into the NCIP unstructured address structure.
    @NonNull
    private final Converter<String, UnstructuredAddress> stringToNcipUnstructuredAddressConverter;


    @Override
    public LookupAgencyResponse handleRequestObject(NcipRequest<LookupAgency> request) {
        Department currentDepartment = request.getDepartment();
        LookupAgencyResponse response = new LookupAgencyResponse();
        // Only the presence of an agency id in the request matters. The value it holds is ignored,
        // and the response always carries the id from the provider.
        if (request.getMessage().getAgencyId() != null) {
            response.setAgencyId(ncipAgencyIdProvider.get());
        }
        List<SchemeValuePair> agencyElementType = request.getMessage().getAgencyElementType();
        // Each requested element is handled on its own and appended in request order. A type
        // listed twice yields two entries, and an unrecognised value has no matching case, so it
        // is skipped silently.
        for (SchemeValuePair requestedElement : agencyElementType) {
            switch (requestedElement.getValue()) {
                case "Organization Name Information" -> {
                    OrganizationNameInformation libraryName = new OrganizationNameInformation();
                    libraryName.setOrganizationNameType(new SchemeValuePair());
                    libraryName.getOrganizationNameType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/organizationnametype/organizationnametype.scm");
                    libraryName.getOrganizationNameType().setValue("Translated Name");
                    // The institution is looked up again for each matching element rather than
                    // once per request.
                    libraryName.setOrganizationName(systemInstitutionProvider.getOn(currentDepartment).name());
                    response.getOrganizationNameInformation().add(libraryName);
                }
                case "Agency Address Information" -> {
                    AgencyAddressInformation libraryAddress = new AgencyAddressInformation();
                    libraryAddress.setAgencyAddressRoleType(new SchemeValuePair());
                    libraryAddress.getAgencyAddressRoleType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/agencyaddressroletype/agencyaddressroletype.scm");
                    libraryAddress.getAgencyAddressRoleType().setValue("Official");
                    libraryAddress.setPhysicalAddress(new PhysicalAddress());
                    libraryAddress.getPhysicalAddress().setPhysicalAddressType(new SchemeValuePair());
                    libraryAddress.getPhysicalAddress().getPhysicalAddressType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/physicaladdresstype/physicaladdresstype.scm");
                    libraryAddress.getPhysicalAddress().getPhysicalAddressType().setValue("Street Address");
                    // The institution's existing inlined address string is converted into the
                    // unstructured address. It is the only address content set, under a fixed
                    // street address type.
                    libraryAddress.getPhysicalAddress().setUnstructuredAddress(stringToNcipUnstructuredAddressConverter.convert(systemInstitutionProvider.getOn(currentDepartment).existingInlinedAddress()));
                    response.getAgencyAddressInformation().add(libraryAddress);
                }
                case "Authentication Prompt" -> {
                    AuthenticationPrompt auth = new AuthenticationPrompt();
                    auth.setPromptInput(new PromptInput());
                    auth.getPromptInput().setAuthenticationInputType(new SchemeValuePair());
                    auth.getPromptInput().getAuthenticationInputType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/authenticationinputtype/authenticationinputtype.scm");
                    auth.getPromptInput().setAuthenticationDataFormatType(new SchemeValuePair());
                    auth.getPromptInput().getAuthenticationDataFormatType().setScheme("http://www.iana.org/assignments/media-types");
                    auth.getPromptInput().getAuthenticationDataFormatType().setValue("text/plain");
                    auth.setPromptOutput(new PromptOutput());
                    auth.getPromptOutput().setAuthenticationPromptType(new SchemeValuePair());
                    auth.getPromptOutput().getAuthenticationPromptType().setScheme("");
                    auth.getPromptOutput().getAuthenticationPromptType().setValue("User Registration Link");
                    // The prompt data is the current department's registration URL, labelled with
                    // the user registration link prompt type.
                    auth.getPromptOutput().setAuthenticationPromptData(userRegistrationUrl.getOn(currentDepartment));
                    response.getAuthenticationPrompt().add(auth);
                }
            }

        }

        // If no element type matches, the response holds at most the agency id.
        return response;
    }

}
