/*
 * Gathers fixed field and subfield identifiers for records into nested constant holders. Each
 * top-level holder names a field by its CODE string, and all but one also build a TYPE_ID with
 * FieldTypeId.top. Each nested holder names a subfield by a short CODE. It usually derives its
 * TYPE_ID with FieldTypeId.subfield from the parent's TYPE_ID, and its QUERY_CODE with
 * FieldTypeId.delim from the parent's CODE. All values are assigned once during class
 * initialization and are final, so they never change after the holder is loaded.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.record.detail.FieldTypeId;

/**
 * Every member is a static nested class. Reading a field initializes only the holder that declares
 * it, and a literal CODE is inlined at compile time, so reading it initializes nothing at all.
 */
public class RecordWellKnownFields {

    /**
     * Builds its codes from a prefix letter and NUMBER, not from a literal. This ties CODE,
     * QUERY_CODE and TYPE_ID to that one number.
     */
    public static class DocumentControlNumber {
        public static final Integer NUMBER = 1;
        /**
         * The %s conversion prints the boxed Integer through toString, so NUMBER 1 yields "d1".
         * Because formatted() runs at class initialization, CODE is not a compile-time constant,
         * and reading it triggers this holder's initialization.
         */
        public static final String CODE = "d%s".formatted(NUMBER);
        /**
         * Unlike the subfield holders, the query code here is the bare CODE, with no
         * FieldTypeId.delim step.
         */
        public static final String QUERY_CODE = CODE;
        /**
         * Must stay below CODE, because static fields initialize in textual order. Moved above, an
         * unqualified reference fails to compile and a qualified one passes null to
         * FieldTypeId.top.
         */
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);
    }

    /**
     * Mirrors DocumentControlNumber with the "a" prefix. Both share NUMBER 1 but end up with
     * distinct codes, "d1" and "a1", and distinct type ids.
     */
    public static class AuthorityControlNumber {
        public static final Integer NUMBER = 1;
        public static final String CODE = "a%s".formatted(NUMBER);
        public static final String QUERY_CODE = CODE;
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);
    }

    /**
     * Follows the same prefix-plus-number pattern as DocumentControlNumber and differs only in
     * NUMBER. Changing NUMBER here moves CODE, QUERY_CODE and TYPE_ID together.
     */
    public static class DocumentControlNumberIdentifier { // d3
        public static final Integer NUMBER = 3;
        public static final String CODE = "d%s".formatted(NUMBER);
        public static final String QUERY_CODE = CODE;
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);
    }

    /**
     * The "a"-prefixed counterpart of DocumentControlNumberIdentifier. The two holders are kept
     * apart only by the prefix letter.
     */
    public static class AuthorityControlNumberIdentifier { // a3
        public static final Integer NUMBER = 3;
        public static final String CODE = "a%s".formatted(NUMBER);
        public static final String QUERY_CODE = CODE;
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);
    }

    /**
     * A plain literal CODE with no NUMBER or QUERY_CODE. Reading CODE is inlined and does not
     * initialize the holder, while reading TYPE_ID runs FieldTypeId.top.
     */
    public static class DocumentPhysicalDescription {
        public static final String CODE = "d7";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);
    }

    /**
     * Parent of the two subfield holders below. Their TYPE_IDs are built from this TYPE_ID, so
     * reading a child's TYPE_ID first initializes this holder and then the child.
     */
    public static class DocumentTitle {
        public static final String CODE = "d245";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Name {
            public static final String CODE = "a";
            /**
             * QUERY_CODE joins the two plain strings through FieldTypeId.delim, while TYPE_ID
             * links to the parent FieldTypeId object. The two are computed separately, so both
             * must be updated when either code changes.
             */
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentTitle.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentTitle.TYPE_ID, CODE);
            /**
             * Refers to the same object as TYPE_ID. It relies on TYPE_ID being assigned on the
             * line above; placed higher, the qualified Name.TYPE_ID reference would still compile
             * but would read null.
             */
            public static final FieldTypeId CONFIG_TYPE_ID = Name.TYPE_ID;
        }

        public static class ResponsibilityStatement {
            public static final String CODE = "c";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentTitle.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentTitle.TYPE_ID, CODE);
        }
    }

    public static class DocumentMainAuthor {
        public static final String CODE = "d100";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);
        /**
         * Passes the bracketed list "[a,b,c]" to FieldTypeId.delim in place of a single subfield
         * code. One string built from CODE therefore carries several subfield letters, while the
         * nested holders below each declare only one.
         */
        public static final String ABC_QUERY_CODE = FieldTypeId.delim(CODE, "[a,b,c]");

        public static class Refholder {
            /**
             * This subfield code is the multi-letter "main", whereas its siblings use one letter.
             * Code that handles these CODE values cannot assume they are one character long.
             */
            public static final String CODE = "main";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentMainAuthor.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentMainAuthor.TYPE_ID, CODE);
        }

        public static class Name {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentMainAuthor.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentMainAuthor.TYPE_ID, CODE);
        }

        public static class RomanNumber {
            public static final String CODE = "b";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentMainAuthor.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentMainAuthor.TYPE_ID, CODE);
        }
    }

    /**
     * Has the same Refholder and Name layout as DocumentMainAuthor but under "d700". Because the
     * nested class names repeat across holders, an import of Name or Refholder must be qualified
     * by its parent to pick the right one.
     */
    public static class DocumentOtherAuthor {
        public static final String CODE = "d700";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Refholder {
            public static final String CODE = "main";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentOtherAuthor.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentOtherAuthor.TYPE_ID, CODE);
        }

        public static class Name {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentOtherAuthor.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentOtherAuthor.TYPE_ID, CODE);
        }
    }

    /**
     * Has a single subfield holder. Its Value constants resolve against "d15", so
     * DocumentCcnb.Value.TYPE_ID and DocumentIsbn.Value.TYPE_ID differ even though both use CODE
     * "a".
     */
    public static class DocumentCcnb {
        public static final String CODE = "d15";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentCcnb.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentCcnb.TYPE_ID, CODE);
        }
    }

    /**
     * Its two subfield holders, "a" and "z", hang off the same parent TYPE_ID. Their TYPE_IDs and
     * QUERY_CODEs therefore differ only in the subfield letter.
     */
    public static class DocumentIsbn {
        public static final String CODE = "d20";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentIsbn.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentIsbn.TYPE_ID, CODE);
        }

        public static class CancelledValue {
            public static final String CODE = "z";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentIsbn.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentIsbn.TYPE_ID, CODE);
        }
    }

    /**
     * Has the same Value and CancelledValue shape as DocumentIsbn. The constants of the two
     * holders differ only through the parent CODE.
     */
    public static class DocumentIssn {
        public static final String CODE = "d22";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentIssn.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentIssn.TYPE_ID, CODE);
        }

        public static class CancelledValue {
            public static final String CODE = "z";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentIssn.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentIssn.TYPE_ID, CODE);
        }
    }

    public static class DocumentEan {
        public static final String CODE = "d24";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentEan.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentEan.TYPE_ID, CODE);
        }

        /**
         * Its subfield code is the digit "2". Like the Links subfields below, it declares only
         * CODE and TYPE_ID.
         */
        public static class Source {
            public static final String CODE = "2";
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentEan.TYPE_ID, CODE);
        }
    }

    /**
     * Follows the same single-Value pattern. QUERY_CODE and TYPE_ID both take their parent part
     * from this holder's own constants.
     */
    public static class DocumentSystemControlNumber {
        public static final String CODE = "d35";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentSystemControlNumber.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentSystemControlNumber.TYPE_ID, CODE);
        }
    }

    public static class DocumentCatalogingSource {
        public static final String CODE = "d40";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentCatalogingSource.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentCatalogingSource.TYPE_ID, CODE);
        }
    }

    /**
     * Defines Place, Publisher and Year as "a", "b" and "c", the same letters DocumentPublication
     * uses under "d264". The nested holders of the two fields line up one to one, but their
     * TYPE_IDs are distinct.
     */
    public static class DocumentPublicationOld {
        public static final String CODE = "d260";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Place {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentPublicationOld.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentPublicationOld.TYPE_ID, CODE);
        }

        public static class Publisher {
            public static final String CODE = "b";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentPublicationOld.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentPublicationOld.TYPE_ID, CODE);
        }

        public static class Year {
            public static final String CODE = "c";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentPublicationOld.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentPublicationOld.TYPE_ID, CODE);
        }
    }

    public static class DocumentPublication {
        public static final String CODE = "d264";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Place {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentPublication.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentPublication.TYPE_ID, CODE);
        }

        public static class Publisher {
            public static final String CODE = "b";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentPublication.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentPublication.TYPE_ID, CODE);
        }

        public static class Year {
            public static final String CODE = "c";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentPublication.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentPublication.TYPE_ID, CODE);
        }
    }

    /**
     * The nested Edition holder repeats a name close to its parent's. Its QUERY_CODE is built from
     * "d250" plus "a".
     */
    public static class DocumentEdition {
        public static final String CODE = "d250";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Edition {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(DocumentEdition.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(DocumentEdition.TYPE_ID, CODE);
        }
    }

    /**
     * A separate holder from DocumentPhysicalDescription, with its own field code and TYPE_ID. The
     * two are not interchangeable.
     */
    public static class PhysicalDescription {
        public static final String CODE = "d300";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class NumberOfPages {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(PhysicalDescription.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(PhysicalDescription.TYPE_ID, CODE);
        }
    }

    /**
     * Its only subfield holder uses "g". Both of its derived constants are built from this
     * holder's CODE and TYPE_ID.
     */
    public static class OtherRelationship {
        public static final String CODE = "d787";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class RelatedParts {
            public static final String CODE = "g";
            public static final String QUERY_CODE = FieldTypeId.delim(OtherRelationship.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(OtherRelationship.TYPE_ID, CODE);
        }
    }

    /**
     * Both subfield holders declare only CODE and TYPE_ID. Their letters "u" and "y" match those
     * of F911 further down, but they belong to a different field.
     */
    public static class Links {
        public static final String CODE = "d856";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class UrlAddress {
            public static final String CODE = "u";
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Links.TYPE_ID, CODE);
        }

        public static class Description {
            public static final String CODE = "y";
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(Links.TYPE_ID, CODE);
        }
    }

    /**
     * Reuses the "u" subfield letter from Links under its own field code. Its TYPE_ID and
     * QUERY_CODE therefore differ from those of Links.UrlAddress.
     */
    public static class OurExternalLoanLink {
        public static final String CODE = "d1856";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class UrlAddress {
            public static final String CODE = "u";
            public static final String QUERY_CODE = FieldTypeId.delim(OurExternalLoanLink.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(OurExternalLoanLink.TYPE_ID, CODE);
        }
    }

    /**
     * The nested holders here declare only a literal subfield CODE. Reading them inlines a string
     * and never initializes this holder or builds a FieldTypeId.
     */
    public static class LocationStatements { // holding locations
        public static final String CODE = "d910";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Sigla {
            public static final String CODE = "a";
        }

        public static class Signature {
            public static final String CODE = "b";
        }

        public static class SignatureOfNonLinkedPeriodicals {
            public static final String CODE = "c";
        }
    }

    /**
     * Holds plain strings only: neither the field nor its subfields declare a TYPE_ID or
     * QUERY_CODE. Referencing this holder therefore never calls FieldTypeId.
     */
    public static class F911 {
        public static final String CODE = "d911";

        public static class UrlAddress {
            public static final String CODE = "u";
        }

        public static class Description {
            public static final String CODE = "y";
        }
    }

    /**
     * Declares a field-level CODE and TYPE_ID with no nested subfield holders.
     */
    public static class CpkExemplar { // d996
        public static final String CODE = "d996";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);
    }

    /**
     * Follows the same single-Value pattern as the other document holders. The existing comment
     * restates CODE, so both must change together.
     */
    public static class CpkRecordId { // d4001
        public static final String CODE = "d4001";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(CpkRecordId.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(CpkRecordId.TYPE_ID, CODE);
        }
    }

    // authorities
    public static class AuthorityPersonName {
        /**
         * Starts the group of holders whose codes carry the "a" prefix. ABCD_QUERY_CODE uses the
         * bracketed-list form of DocumentMainAuthor.ABC_QUERY_CODE with a fourth letter.
         */
        public static final String CODE = "a100";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);
        public static final String ABCD_QUERY_CODE = FieldTypeId.delim(CODE, "[a,b,c,d]");

        public static class Name {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(AuthorityPersonName.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AuthorityPersonName.TYPE_ID, CODE);
            /**
             * Refers to the same object as Name.TYPE_ID and must stay below it. Declaration order
             * decides whether it reads the built value or null.
             */
            public static final FieldTypeId CONFIG_TYPE_ID = Name.TYPE_ID;
        }
    }

    public static class AuthorityCorporationName {
        public static final String CODE = "a110";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Name {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(AuthorityPersonName.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AuthorityPersonName.TYPE_ID, CODE);
            public static final FieldTypeId CONFIG_TYPE_ID = Name.TYPE_ID;
        }
    }

    /**
     * Exposes its sole subfield as Value rather than Name. Its constants are derived from "a400".
     */
    public static class AuthorityPersonAlternativeName {
        public static final String CODE = "a400";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(AuthorityPersonAlternativeName.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AuthorityPersonAlternativeName.TYPE_ID, CODE);
        }
    }

    /**
     * Has the same single-Value layout as AuthorityPersonAlternativeName, but builds on its own
     * CODE and TYPE_ID.
     */
    public static class AuthorityTopicAlternativeName {
        public static final String CODE = "a450";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(AuthorityTopicAlternativeName.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AuthorityTopicAlternativeName.TYPE_ID, CODE);
        }
    }

    /**
     * Names its subfield holder Name, like AuthorityPersonName, and builds on its own CODE "a150".
     */
    public static class AuthorityHeadingTopicalTerm {
        public static final String CODE = "a150";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Name {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(AuthorityHeadingTopicalTerm.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(AuthorityHeadingTopicalTerm.TYPE_ID, CODE);
        }
    }

    /**
     * Only Value gets a QUERY_CODE; UrlAddress below declares just CODE and TYPE_ID. Both derive
     * from "d670".
     */
    public static class ProvenioMaybeSpecialField670 {
        public static final String CODE = "d670";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(ProvenioMaybeSpecialField670.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(ProvenioMaybeSpecialField670.TYPE_ID, CODE);
        }

        public static class UrlAddress {
            public static final String CODE = "u";
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(ProvenioMaybeSpecialField670.TYPE_ID, CODE);
        }
    }

    /**
     * Follows the single-Value pattern under "d1995". QUERY_CODE and TYPE_ID are derived from this
     * holder's constants.
     */
    public static class MzluDocumentProjectImageName {
        public static final String CODE = "d1995";
        public static final FieldTypeId TYPE_ID = FieldTypeId.top(CODE);

        public static class Value {
            public static final String CODE = "a";
            public static final String QUERY_CODE = FieldTypeId.delim(MzluDocumentProjectImageName.CODE, CODE);
            public static final FieldTypeId TYPE_ID = FieldTypeId.subfield(MzluDocumentProjectImageName.TYPE_ID, CODE);
        }
    }

}
