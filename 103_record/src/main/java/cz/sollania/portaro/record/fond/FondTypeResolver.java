/*
 * Classifies fonds as document or authority, either by fixed numeric id ranges or by asking a Fond
 * (or a Record's fond) for its own flags, and maps the subkind names document and authority to
 * those flag checks.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.record.Record;

public class FondTypeResolver {

    public static boolean isDocumentFond(final int fondId) {
        return 0 < fondId && fondId < 30;
    }

    public static boolean isAuthorityFond(final int fondId) {
        return 30 < fondId && fondId <= 99;
    }

    /**
     * Document ids are 1 to 29 and authority ids 31 to 99, so isFond(30), isFond(0) and
     * isFond(100) all return false.
     */
    public static boolean isFond(final int number) {
        return isDocumentFond(number) || isAuthorityFond(number);
    }

    public static boolean isDocumentFond(final Fond fond) {
        return fond.isOfDocument();
    }

    public static boolean isDocumentFond(final Record record) {
        return record.getFond().isOfDocument();
    }


    public static boolean isAuthorityFond(final Fond fond) {
        return fond.isOfAuthority();
    }

    public static boolean isAuthorityFond(final Record record) {
        return record.getFond().isOfAuthority();
    }

    public static boolean isOfSubkind(final Fond fond, final String subkind) {
        return switch (subkind) {
            case "document" -> isDocumentFond(fond);
            case "authority" -> isAuthorityFond(fond);
            default -> throw new IllegalStateException("Record subkind %s is not supported".formatted(subkind));
        };
    }

}
