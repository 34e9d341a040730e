/*
 * Carries the parameters of one OAI-PMH request, together with where it came from and the
 * department and authentication it runs under. The optional request parameters may be null, while
 * the other components are marked non-null.
 */
package cz.sollania.portaro.oai.provider.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.model.Verb;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record OaiCommand(

        @NonNull Verb verb,

        @NonNull String set,

        @Nullable OaiMetadataFormat metadataPrefix,

        @Nullable DatetimeRange dateRange,

        @Nullable String resumptionToken,

        @Nullable String identifier,

        @NonNull String baseUrl,

        @NonNull IpAddress requesterIp,

        @NonNull Department department,

        @NonNull UserAuthentication currentAuth

) {

    @Override
    public String toString() {
        // Optional parts are skipped when null, and the date range and resumption token are
        // appended with no key or separator. For example, set "x" with prefix oai_dc gives "<verb>
        // (set=x,oai_dc,) from <ip>".
        StringBuilder sb = new StringBuilder();
        sb.append(verb.toRequestParam()).append(" (");
        if (identifier != null) {
            sb.append("id=").append(identifier).append(",");
        }
        sb.append("set=").append(set).append(",");
        if (dateRange != null) {
            sb.append(dateRange);
        }
        if (metadataPrefix != null) {
            sb.append(metadataPrefix.getId()).append(",");
        }
        if (resumptionToken != null) {
            sb.append(resumptionToken);
        }
        sb.append(") from ").append(requesterIp);
        return sb.toString();
    }

}
