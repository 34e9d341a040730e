package cz.sollania.portaro.search.z;

/**
 * Constants for the Z-search query semantics, used as attribute values in Z-queries.
 */
public class ZServiceConstants {

    /**
     * Z-search semantic.
     */
    public static class SearchSemantic {

        /**
         * Used by searching by document's ISBN number.
         */
        static final String DOCUMENT_ISBN = "7";

        /**
         * Used by searching by document's ISSN number.
         */
        static final String DOCUMENT_ISSN = "8";

        /**
         * Used by searching by document's name.
         */
        static final String DOCUMENT_NAME = "4";

        /**
         * Used by searching by document's author name.
         */
        static final String DOCUMENT_AUTHOR = "1003";

        /**
         * Used by searching by document's author name if author type is person name.
         */
        static final String DOCUMENT_AUTHOR_PERSON_NAME = "1004";

        /**
         * Used by searching by document's author name if author type is corporation name.
         */
        static final String DOCUMENT_AUTHOR_CORP_NAME = "1005";

        /**
         * Used by searching by document's author name if author type is conference name.
         */
        static final String DOCUMENT_AUTHOR_CONFERENCE_NAME = "1006";

        /**
         * Used by searching by document's publication year.
         */
        static final String DOCUMENT_PUBLICATION_YEAR = "31";

        /**
         * Used by searching by authority's name if authority type is person name.
         */
        static final String AUTHORITY_PERSON_NAME = "1";

        /**
         * Used by searching by authority's name if authority type is corporation name.
         */
        static final String AUTHORITY_CORPORATION_NAME = "2";

        /**
         * Used by searching by authority's name if authority type is conference name.
         */
        static final String AUTHORITY_CONFERENCE_NAME = "3";

        /**
         * Used by searching by keyword's authority name.
         */
        static final String KEYWORD_AUTHORITY_NAME = "21";

        /**
         * Used by searching by geographical authority's name.
         */
        static final String GEOGRAPHICAL_AUTHORITY_NAME = "58";
    }
}
