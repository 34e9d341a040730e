/*
 * An action recording a search. The type is fixed to HLEDANI, and the PODTYP constants are values
 * for the subtype, which tells how the search was issued.
 */
package cz.sollania.portaro.logging;

import java.io.Serializable;

public class SearchAction extends Action implements Serializable {
    public static final String PODTYP_JEDNORADKOVE = "JEDNORADKOVE";

    public static final String PODTYP_SEARCH_FORM = "SEARCH_FORM";

    public static final String PODTYP_PODLE_AUTORITY = "PODLE_AUTORITY";

    public static final String PODTYP_AUTORITNI = "AUTORITNI";

    public static final String PODTYP_REZ = "REZ";

    public static final String PODTYP_API_BY_KEYWORDS = "API_BY_KEYWORDS";

    public static final String PODTYP_API_BY_RAW_QUERY = "API_BY_RAW_QUERY";

    public static final String PODTYP_GENERAL_BY_KEYWORDS = "GENERAL_BY_KEYWORDS";

    public static final String PODTYP_GENERAL_BY_LQUERY = "GENERAL_BY_LQUERY";

    public static final String PODTYP_GENERAL_BY_FINAL_LQUERY = "GENERAL_BY_FINAL_LQUERY";

    /**
     * podtyp becomes the action's subtype and predmet its subject, such as the search query or
     * form.
     */
    public SearchAction(final String sessionId, final String podtyp, final String predmet) {
        super(sessionId, "HLEDANI", podtyp, predmet);
    }
}
