/*
 * Builds the NCIP agency id as a scheme-value pair from a fixed configured string. Each call to
 * get returns a new pair, so several response elements never share one object.
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NcipAgencyIdProvider implements Provider<SchemeValuePair> {

    @NonNull
    private final String agencyId;

    @Override
    public SchemeValuePair get() {
        SchemeValuePair ncipAgencyId = new SchemeValuePair();
        ncipAgencyId.setScheme("http://www.niso.org/ncip/v1_0/schemes/agencyelementtype/agencyelementtype.scm");
        ncipAgencyId.setValue(agencyId);
        return ncipAgencyId;
    }
}
