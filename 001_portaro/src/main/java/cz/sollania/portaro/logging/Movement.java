/*
 * An action recording that a client moved to a part of the application. The public constants are
 * subject values for it.
 */
package cz.sollania.portaro.logging;

import java.io.Serializable;

public class Movement extends Action implements Serializable {
    public static final String PREDMET_REJSTRIK_NAZVU = "REJSTRIK_NAZVU";

    public static final String PREDMET_REJSTRIK_AUTORIT = "REJSTRIK_AUTORIT";

    public static final String PREDMET_NOVINKY = "NOVINKY";

    public static final String PREDMET_NEJSLEDOVANEJSI = "NEJSLEDOVANEJSI";

    public static final String PREDMET_NEJPUJCOVANEJSI = "NEJPUJCOVANEJSI";

    public static final String PREDMET_NEJLEPE_HODNOCENE = "NEJLEPE_HODNOCENE";

    public static final String PREDMET_STATISTIKY = "STATISTIKY";

    public static final String PREDMET_SEARCH_FORM = "SEARCH_FORM";

    public static final String PREDMET_KONTO = "KONTO";

    public static final String PREDMET_OBLIBENE = "OBLIBENE";

    public static final String PREDMET_HLEDANE_DOTAZY = "HLEDANE_DOTAZY";

    public static final String PREDMET_TENDERS = "tenders";

    public static final String PREDMET_MEDIA_VIEWER = "media-viewer";

    /**
     * Every movement has the type POHYB and no subtype. The predmet argument becomes the subject,
     * for example one of the constants above.
     */
    public Movement(String sessionId, String predmet) {
        super(sessionId, "POHYB", null, predmet);
    }
}
