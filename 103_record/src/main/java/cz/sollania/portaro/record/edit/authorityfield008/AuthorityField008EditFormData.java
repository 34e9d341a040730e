/*
 * Holds fixed Czech-language option sets for the coded character positions of an authority 008
 * field and hands them out as label-plus-codes objects for an edit form. Each position is a pair
 * of constants: a label whose text begins with the two-digit position, and a list of raw "<code> =
 * <description>" strings. A public static getter per position parses its raw list through
 * parseCodeEntities into AuthorityField008StaticCode values and wraps them with the label in a new
 * AuthorityField008Position. Nothing is cached and no state changes, so the getters can be called
 * in any order and each call builds fresh objects.
 */
package cz.sollania.portaro.record.edit.authorityfield008;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

/**
 * The class has only static members and no declared constructor, so an instance would carry
 * nothing; callers use the static getters directly.
 */
public class AuthorityField008EditFormData {

    /**
     * Each label keeps its position number as a text prefix, for example "06 ...". The getters
     * pass the whole string through unchanged, so the number is shown but never parsed or used as
     * an index.
     */
    private static final String DIRECT_OR_INDIRECT_GEOGRAPHIC_SUBDIVISION_LABEL
            = "06 Přímé nebo nepřímé geografické zpřesnění";
    /**
     * Each entry must start with a one-character code followed by exactly " = ", because
     * parseCodeEntity cuts by fixed offsets. List.of also rejects null entries, which would fail
     * when the class initializes.
     */
    private final static List<String> directOrIndirectGeographicSubdivision = List.of(
            "# = nepoužívá se geografické zpřesnění",
            "d = geografické zpřesnění - přímé",
            "i = geografické zpřesnění - nepřímé",
            "n = nelze použít",
            "| = kód se neuvádí"
    );

    private static final String ROMANIZATION_SCHEME_LABEL = "07 Transliterace";
    /**
     * The "n" and "|" entries are plain options like any other; nothing in this class treats them
     * specially.
     */
    private final static List<String> romanizationScheme = List.of(
            "a = mezinárodní standard",
            "b = národní standard",
            "c = standard národní asociace knihoven",
            "d = standard národní knihovny nebo národní bibliografie",
            "e = lokální standard",
            "f = standard neznámého původu",
            "g = konvenční transliterace",
            "n = nelze použít",
            "| = kód se neuvádí"
    );

    private static final String LANGUAGE_OF_CATALOG_LABEL = "08 Jazyk katalogu";
    private final static List<String> languageOfCatalog = List.of(
            "# = není znám",
            "b = angličtina a francouzština",
            "e = pouze angličtina",
            "f = pouze francouzština",
            "| = kód se neuvádí"
    );


    private static final String KIND_OF_RECORD_LABEL = "09 Druh záznamu";
    /**
     * Unlike most lists here, the not-given entry uses "-" as its code. parseCodeEntity copies
     * whatever single character comes first, so "-" passes through as is.
     */
    private final static List<String> kindOfRecord = List.of(
            "a = autorizované záhlaví",
            "b = nesměrovaný odkaz",
            "c = směrovaný odkaz",
            "d = zpřesnění",
            "e = nedpisová položka",
            "f = autorizované záhlaví a zpřesnění",
            "g = odkaz a zpřesnění",
            "- = kód se neuvádí"
    );

    private static final String DESCRIPTIVE_CATALOGING_RULES_LABEL = "10 Pravidla";
    private final static List<String> descriptiveCatalogingRules = List.of(
            "a = starší pravidla",
            "b = AACR1",
            "c = AACR2",
            "d = kompatibilní s AACR2",
            "z = jiný",
            "n = nelze použít",
            "| = kód se neuvádí"

    );

    private static final String SUBJECT_HEADING_SYSTEM_THESAURUS_LABEL = "11 Heslář thesaurus";
    /**
     * Descriptions may be any length and may contain commas, hyphens or apostrophes. Only the
     * first character and the three-character separator after it are fixed by the parsing.
     */
    private final static List<String> subjectHeadingSystemThesaurus = List.of(
            "a = Library of Congress Subject Headings",
            "b = LC Subject Headings for Children's Literature",
            "c = Medical Subject Headings",
            "d = National Agricultural Library Subject Authority File",
            "k = Canadian Subject Headings",
            "n = nelze použít",
            "r = Art and Architecture Thesaurus",
            "s = Sears List of Subject Headings",
            "v = Répertoire de vedettes - matière",
            "z = jiný",
            "| = kód se neuvádí"
    );

    private static final String TYPE_OF_SERIES_LABEL = "12 Typ edice";
    private final static List<String> typeOfSeries = List.of(
            "a = monografická edice",
            "b = vícesvazková jednotka",
            "c = označení podobné edici",
            "n = nelze použít",
            "z = jiný",
            "| = kód se neuvádí"
    );

    private static final String NUMBERED_OR_UNNUMBERED_SERIES_LABEL = "13 Číslovaná nebo nečíslovaná edice";
    private final static List<String> numberedOrUnnumberedSeries = List.of(
            "a = číslovaná edice",
            "b = nečíslovaná edice",
            "c = změny číslování",
            "n = nelze použít",
            "| = kód se neuvádí"
    );

    private static final String HEADING_USE_MAIN_OR_ADDED_ENTRY_LABEL = "14 Použití jako hlavní-vedlejší záhlaví";
    /**
     * Three positions share identical entries, but each has its own list constant, so changing one
     * leaves the other two as they are.
     */
    private final static List<String> headingUseMainOrAddedEntry = List.of(
            "a = vhodné",
            "b = nevhodné",
            "| = kód se neuvádí"
    );

    private static final String HEADING_USE_SUBJECT_ADDED_ENTRY_LABEL = "15 Použití jako vedlejší věcné záhlaví";
    private final static List<String> headingUseSubjectAddedEntry = List.of(
            "a = vhodné",
            "b = nevhodné",
            "| = kód se neuvádí"
    );

    private static final String HEADING_USE_SERIES_ADDED_ENTRY_LABEL
            = "16 Použití jako vedlejší záhlaví pro edici";
    private final static List<String> headingUseSeriesAddedEntry = List.of(
            "a = vhodné",
            "b = nevhodné",
            "| = kód se neuvádí"
    );

    private static final String TYPE_OF_SUBJECT_SUBDIVISION_LABEL = "17 Typ zpřesnění";
    private final static List<String> typeOfSubjectSubdivision = List.of(
            "a = tematický",
            "b = formální",
            "c = chronologický",
            "d = geografický",
            "e = jazyk",
            "n = nelze použít",
            "| = kód se neuvádí"
    );

    private static final String TYPE_OF_GOVERNMENT_AGENCY_LABEL = "28 Typ vládní agentury";
    /**
     * Both "|" and "-" appear with the same description. They are distinct codes, so each yields
     * its own AuthorityField008StaticCode option.
     */
    private final static List<String> typeOfGovernmentAgency = List.of(
            "# = nejedná se o vládní publikaci",
            "a = autonomní nebo částečně autonomní",
            "c = působící ve více lokalitách",
            "f = federální/národní",
            "i = mezinárodní mezivládní",
            "l = lokální",
            "m = působící ve více státech",
            "o = vládní agentura neupřesněného typu",
            "s = státní, oblastní, teritoriální",
            "u = není známo zda se jedná o vládní agenturu",
            "z = jiný",
            "| = kód se neuvádí",
            "- = kód se neuvádí"
    );

    private static final String REFERENCE_EVALUATION_LABEL = "29 Hodnocení odkazu";
    private final static List<String> referenceEvaluation = List.of(
            "a = směrování konzistentní se záhlavím",
            "b = směrování nejsou nutně konzistentní",
            "n = nelze použít",
            "| = kód se neuvádí"
    );

    private static final String RECORD_UPDATE_IN_PROCESS_LABEL = "31 Probíhající aktualizace";
    private final static List<String> recordUpdateInProcess = List.of(
            "a = záznam může být použit",
            "b = probíhá aktualizace",
            "| = kód se neuvádí"
    );

    private static final String UNDIFFERENTIATED_PERSONAL_NAME_LABEL = "32 Rozlišitelné osobní jméno";
    private final static List<String> undifferentiatedPersonalName = List.of(
            "a = rozlišitelné osobní jméno",
            "b = nerozlišitelné osobní jméno",
            "n = nelze použít",
            "| = kód se neuvádí"
    );

    private static final String LEVEL_OF_ESTABLISHMENT_LABEL = "33 Úroveň autorizace";
    private final static List<String> levelOfEstablishment = List.of(
            "a = plně autorizovaný",
            "b = záložní záhlaví",
            "c = provizorní",
            "d = předběžný",
            "n = nelze použít",
            "| = kód se neuvádí"
    );

    private static final String MODIFIED_RECORD_LABEL = "38 Modifikace";
    private final static List<String> modifiedRecord = List.of(
            "# = není modifikován",
            "s = zkrácený",
            "x = chybějící znaky",
            "| = kód se neuvádí",
            "- = kód se neuvádí"
    );

    private static final String CATALOGING_SOURCE_LABEL = "39 Zdroj katalogizace";
    /**
     * As in the other lists, "#" is kept verbatim as the one-character code; nothing here maps it
     * to another character.
     */
    private final static List<String> catalogingSource = List.of(
            "# = národní bibliografická agentura",
            "c = program kooperační katalogizace",
            "d = jiný",
            "u = není znám",
            "| = kód se neuvádí",
            "- = kód se neuvádí"
    );

    // raw value format is "<code> = <description>"
    private static AuthorityField008StaticCode parseCodeEntity(String v) {
        // Takes index 0 as the code and everything from index 4 on as the description, skipping
        // the " = " at indexes 1 to 3. For example, "d = geografické zpřesnění - přímé" gives code
        // "d" and description "geografické zpřesnění - přímé". An entry shorter than four
        // characters throws StringIndexOutOfBoundsException. A two-character code such as "ab = x"
        // would give code "a" and description " x".
        return new AuthorityField008StaticCode(v.substring(0, 1), v.substring(4));
    }

    /**
     * Maps each raw entry of one list to an AuthorityField008StaticCode through parseCodeEntity,
     * with ListUtil.convert as the mapping helper. The input is an immutable List.of and is left
     * unchanged.
     */
    private static List<AuthorityField008StaticCode> parseCodeEntities(List<String> values) {
        return ListUtil.convert(values, AuthorityField008EditFormData::parseCodeEntity);
    }

    /**
     * The getters run from the highest labelled position, 39, down to 06, the reverse of the
     * constants. This order is only textual and has no effect on results.
     */
    public static AuthorityField008Position getCatalogingSource() {
        // Parses the raw list again on every call, so each caller gets new code objects and a new
        // position. Results of two calls compare equal through the records' generated equals, not
        // by identity.
        return new AuthorityField008Position(
                CATALOGING_SOURCE_LABEL, parseCodeEntities(catalogingSource)
        );
    }

    public static AuthorityField008Position getModifiedRecord() {
        return new AuthorityField008Position(
                MODIFIED_RECORD_LABEL, parseCodeEntities(modifiedRecord)
        );
    }

    public static AuthorityField008Position getLevelOfEstablishment() {
        return new AuthorityField008Position(
                LEVEL_OF_ESTABLISHMENT_LABEL, parseCodeEntities(levelOfEstablishment)
        );
    }

    public static AuthorityField008Position getUndifferentiatedPersonalName() {
        return new AuthorityField008Position(
                UNDIFFERENTIATED_PERSONAL_NAME_LABEL, parseCodeEntities(undifferentiatedPersonalName)
        );
    }

    public static AuthorityField008Position getRecordUpdateInProcess() {
        return new AuthorityField008Position(
                RECORD_UPDATE_IN_PROCESS_LABEL, parseCodeEntities(recordUpdateInProcess)
        );
    }

    public static AuthorityField008Position getReferenceEvaluation() {
        return new AuthorityField008Position(
                REFERENCE_EVALUATION_LABEL, parseCodeEntities(referenceEvaluation)
        );
    }

    /**
     * Wraps the thirteen raw entries of typeOfGovernmentAgency, the most of any position in this
     * class.
     */
    public static AuthorityField008Position getTypeOfGovernmentAgency() {
        return new AuthorityField008Position(
                TYPE_OF_GOVERNMENT_AGENCY_LABEL, parseCodeEntities(typeOfGovernmentAgency)
        );
    }

    public static AuthorityField008Position getTypeOfSubjectSubdivision() {
        return new AuthorityField008Position(
                TYPE_OF_SUBJECT_SUBDIVISION_LABEL, parseCodeEntities(typeOfSubjectSubdivision)
        );
    }

    public static AuthorityField008Position getHeadingUseSeriesAddedEntry() {
        return new AuthorityField008Position(
                HEADING_USE_SERIES_ADDED_ENTRY_LABEL, parseCodeEntities(headingUseSeriesAddedEntry)
        );
    }

    public static AuthorityField008Position getHeadingUseSubjectAddedEntry() {
        return new AuthorityField008Position(
                HEADING_USE_SUBJECT_ADDED_ENTRY_LABEL, parseCodeEntities(headingUseSubjectAddedEntry)
        );
    }

    public static AuthorityField008Position getHeadingUseMainOrAddedEntry() {
        return new AuthorityField008Position(
                HEADING_USE_MAIN_OR_ADDED_ENTRY_LABEL, parseCodeEntities(headingUseMainOrAddedEntry)
        );
    }

    public static AuthorityField008Position getNumberedOrUnnumberedSeries() {
        return new AuthorityField008Position(
                NUMBERED_OR_UNNUMBERED_SERIES_LABEL, parseCodeEntities(numberedOrUnnumberedSeries)
        );
    }

    public static AuthorityField008Position getTypeOfSeries() {
        return new AuthorityField008Position(
                TYPE_OF_SERIES_LABEL, parseCodeEntities(typeOfSeries)
        );
    }

    public static AuthorityField008Position getSubjectHeadingSystemThesaurus() {
        return new AuthorityField008Position(
                SUBJECT_HEADING_SYSTEM_THESAURUS_LABEL, parseCodeEntities(subjectHeadingSystemThesaurus)
        );
    }

    public static AuthorityField008Position getDescriptiveCatalogingRules() {
        return new AuthorityField008Position(
                DESCRIPTIVE_CATALOGING_RULES_LABEL, parseCodeEntities(descriptiveCatalogingRules)
        );
    }

    public static AuthorityField008Position getKindOfRecord() {
        return new AuthorityField008Position(
                KIND_OF_RECORD_LABEL, parseCodeEntities(kindOfRecord)
        );
    }

    public static AuthorityField008Position getLanguageOfCatalog() {
        return new AuthorityField008Position(
                LANGUAGE_OF_CATALOG_LABEL, parseCodeEntities(languageOfCatalog)
        );
    }

    public static AuthorityField008Position getRomanizationScheme() {
        return new AuthorityField008Position(
                ROMANIZATION_SCHEME_LABEL, parseCodeEntities(romanizationScheme)
        );
    }

    public static AuthorityField008Position getDirectOrIndirectGeographicSubdivision() {
        // The label and codes go into the record constructor, whose Lombok null checks throw
        // NullPointerException on a null argument. The label here always comes from an initialized
        // constant.
        return new AuthorityField008Position(
                DIRECT_OR_INDIRECT_GEOGRAPHIC_SUBDIVISION_LABEL, parseCodeEntities(directOrIndirectGeographicSubdivision)
        );
    }
}
