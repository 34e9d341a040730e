/*
 * Builds the OAI-PMH Identify response from the system institution configured for the request's
 * department. It supplies the repository name, base URL and admin email, the earliest datestamp,
 * persistent deleted-record support and day granularity.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.oai.model.DeletedRecordResponse;
import cz.sollania.portaro.oai.model.GranularityResponse;
import cz.sollania.portaro.oai.model.IdentifyResponse;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.VerbHandler;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class IdentifyHandler implements VerbHandler<IdentifyResponse> {
    
    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    
    @Override
    public IdentifyResponse handle(@NonNull OaiCommand command) {
        final SystemInstitution systemInstitution = systemInstitutionProvider.getOn(command.department());
        String systemInstitutionName = systemInstitution.name();
        // An empty or blank institution name fails with IllegalArgumentException instead of
        // producing a nameless Identify response.
        Assert.hasText(systemInstitutionName, "Library name (for oai repository info) is not filled.");
        return new IdentifyResponse(systemInstitutionName,
                command.baseUrl(),
                ListUtil.singletonListOrEmptyIfNull(systemInstitution.email()),
                Instant.ofEpochMilli(0), // earliestDatestamp
                DeletedRecordResponse.PERSISTENT,
                GranularityResponse.YYYY_MM_DD,
                List.of() //other
        );
    }
}
