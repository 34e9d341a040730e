/*
 * Supplies fixed pick-list data for a record edit form: document types, per-type position labels,
 * publication statuses, record modifications and cataloguing sources. Each option is held either
 * as an encoded string or as a pair of parallel lists. The public static getters parse these into
 * entity objects anew on every call. Label entities come from the private createLabelEntities
 * helper, which pairs each label with its position value, while the other getters split "code =
 * description" strings at fixed character offsets. No static data is changed after class
 * initialisation.
 */
package cz.sollania.portaro.record.edit.field008;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class Field008EditFormData {

    /**
     * Each entry must be a two-letter code, then " = ", then the description, because
     * getDocumentTypeEntities cuts at offsets 2 and 5; these codes match the ones passed to
     * createLabelEntities.
     */
    private static final List<String> documentTypes = List.of(
            "BK = Knihy",
            "CF = Počítačové soubory",
            "MP = Mapy",
            "MU = Hudba",
            "CR = Pokračující zdroje",
            "VM = Vizuální dokumenty",
            "MX = Smíšené dokumenty"
    );

    /**
     * Label and position lists for each document type are parallel, so entry i of one belongs with
     * entry i of the other. Each label list has 17 entries, which gives orders 18 to 34. Labels go
     * unchanged into the description field, including bare numbers and empty strings.
     */
    private static final List<String> labelsBk = List.of(
            "18 Ilustrace",
            "19 Ilustrace",
            "20 Ilustrace",
            "21 Ilustrace",
            "22 Uživatelské určení",
            "23 Forma popisné jednotky",
            "24 Povaha obsahu",
            "25 Povaha obsahu",
            "26 Povaha obsahu",
            "27 Povaha obsahu",
            "28 Vládní publikace",
            "29 Publikace z konference",
            "30 Jubilejní sborník",
            "31 Rejstřík",
            "32",
            "33 Literární forma",
            "34 Biografie"
    );
    /**
     * Only whether a value is above zero is used, to set isDefined; the actual numbers, such as
     * the four 18s, are not otherwise read. Here index 14 (label "32") has 0, so it becomes
     * undefined.
     */
    private static final List<Integer> positionsBk = List.of(18, 18, 18, 18, 22, 23, 24, 24, 24, 24, 28, 29, 30, 31, 0, 33, 34);
    private static final List<String> labelsCf = List.of(
            "18",
            "19",
            "20",
            "21",
            "22 Uživatelské určení",
            "23 Forma popisné jednotky",
            "24",
            "25",
            "26 Typ počítačového souboru",
            "27",
            "28 Vládní publikace",
            "29",
            "30",
            "31",
            "32",
            "33",
            "34"
    );
    private static final List<Integer> positionsCf = List.of(0, 0, 0, 0, 22, 23, 0, 0, 26, 0, 28, 0, 0, 0, 0, 0, 0);
    private static final List<String> labelsMp = List.of(
            "18 Reliéf",
            "19 Reliéf",
            "20 Reliéf",
            "21 Reliéf",
            "22-23 Zobrazení",
            "",
            "24",
            "25 Typ kartografického dokumentu",
            "26",
            "27",
            "28 Vládní publikace",
            "29 Forma popisné jednotky",
            "30",
            "31 Rejstřík",
            "32",
            "33 Speciální formát",
            "34 Speciální formát"
    );
    /**
     * Zero marks an undefined slot even when its label has text, for example index 6 with label
     * "24" here.
     */
    private static final List<Integer> positionsMp = List.of(18, 18, 18, 18, 22, 0, 0, 25, 0, 0, 28, 29, 0, 31, 0, 33, 33);
    private static final List<String> labelsMu = List.of(
            "18-19 Forma skladby",
            "",
            "20 Formát hudebniny",
            "21 Hudební hlasy",
            "22 Uživatelské určení",
            "23 Forma popisné jednotky",
            "24 Doprovodný materiál",
            "25 Doprovodný materiál",
            "26 Doprovodný materiál",
            "27 Doprovodný materiál",
            "28 Doprovodný materiál",
            "29 Doprovodný materiál",
            "30 Literární text pro zvukové záznamy",
            "31 Literární text pro zvukové záznamy",
            "32",
            "33 Transpozice a aranžmá",
            "34"
    );
    private static final List<Integer> positionsMu = List.of(18, 0, 20, 21, 22, 23, 24, 24, 24, 24, 24, 24, 30, 30, 0, 33, 0);
    private static final List<String> labelsCr = List.of(
            "18 Periodicita",
            "19 Pravidelnost",
            "20 Středisko ISSN",
            "21 Typ pokračujícího zdroje",
            "22 Forma původní popis.jednotky",
            "23 Forma popisné jednotky",
            "24 Povaha celého díla",
            "25 Povaha obsahu",
            "26 Povaha obsahu",
            "27 Povaha obsahu",
            "28 Vládní publikace",
            "29 Publikace z konference",
            "30",
            "31",
            "32",
            "33 Původní abeceda",
            "34 Konvence tvorby záznamu"
    );
    private static final List<Integer> positionsCr = List.of(18, 19, 20, 21, 22, 23, 24, 25, 25, 25, 28, 29, 0, 0, 0, 33, 34);
    private static final List<String> labelsVm = List.of(
            "18",
            "19",
            "20",
            "21",
            "22 Uživatelské určení",
            "23",
            "24",
            "25",
            "26",
            "27",
            "28 Vládní publikace",
            "29 Forma popisné jednotky",
            "30",
            "31",
            "32",
            "33 Typ vizuálního dokumentu",
            "34 Technika"
    );
    private static final List<Integer> positionsVm = List.of(0, 0, 0, 0, 22, 0, 0, 0, 0, 0, 28, 29, 0, 0, 0, 33, 34);
    private static final List<String> labelsMx = List.of(
            "18",
            "19",
            "20",
            "21",
            "22",
            "23 Forma popisné jednotky",
            "24",
            "25",
            "26",
            "27",
            "28",
            "29",
            "30",
            "31",
            "32",
            "33",
            "34"
    );
    private static final List<Integer> positionsMx = List.of(0, 0, 0, 0, 0, 23, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    /**
     * Entries here and in the next two lists need a one-character code at offset 0 and the
     * description from offset 4, so "b = data neuvedena" yields code "b" and description "data
     * neuvedena"; a string shorter than four characters would make substring throw in the getter.
     */
    private static final List<String> publicationStatus = List.of(
            "b = data neuvedena",
            "| = kód se neuvádí",
            "e = podrobné datum",
            "s = jedno známé(pravděpodobné) datum",
            "i = data zahrnuta ve sbírce",
            "k = data většiny sbírky",
            "m = složená data",
            "p = datum distribuce",
            "r = datum reprintu",
            "t = datum vydání a datum copyrightu",
            "n = neznámá data",
            "q = nejisté datum",
            "u = status neznámý",
            "c = průběžně vycházející",
            "d = nevycházející"
    );
    private static final List<String> recordModification = List.of(
            "| = Kód se neuvádí",
            "o = Plně v latince",
            "# = Nemodifikován",
            "d = Vynechán podrobný popis",
            "r = Plně v latince-Tisk v nelatince",
            "s = zkrácený",
            "x = vynechané znaky"
    );
    private static final List<String> cataloguingSource = List.of(
            "| = kód se neuvádí",
            "# = Národní bibliograf.agentura",
            "c = program kooper. katalogizace",
            "d = jiný zdroj",
            "u = není znám"
    );

    /**
     * The first constructor argument is the list index, 0 to 6, not a value read from the string;
     * "BK = Knihy" gives code "BK" and description "Knihy".
     */
    public static List<Field008DocumentTypeEntity> getDocumentTypeEntities() {
        return IntStream.range(0, documentTypes.size()).mapToObj(i ->
                new Field008DocumentTypeEntity(i, documentTypes.get(i).substring(0, 2), documentTypes.get(i).substring(5))
        ).collect(Collectors.toList());
    }

    /**
     * Appends the seven document types in a fixed sequence, 17 entries each, for 119 in total. The
     * order values 18 to 34 repeat for every type, so a consumer must group by documentTypeCode to
     * tell entries apart. A new mutable list is returned on each call.
     */
    public static List<Field008LabelEntity> getLabelEntities() {
        List<Field008LabelEntity> labelEntities = new ArrayList<>();
        labelEntities.addAll(createLabelEntities("BK", labelsBk, positionsBk));
        labelEntities.addAll(createLabelEntities("CF", labelsCf, positionsCf));
        labelEntities.addAll(createLabelEntities("MP", labelsMp, positionsMp));
        labelEntities.addAll(createLabelEntities("MU", labelsMu, positionsMu));
        labelEntities.addAll(createLabelEntities("CR", labelsCr, positionsCr));
        labelEntities.addAll(createLabelEntities("VM", labelsVm, positionsVm));
        labelEntities.addAll(createLabelEntities("MX", labelsMx, positionsMx));
        return labelEntities;
    }

    /**
     * Built anew on every call from the static strings.
     */
    public static List<Field008PublicationStatusEntity> getPublicationStatusEntities() {
        return ListUtil.convert(publicationStatus, s -> new Field008PublicationStatusEntity(s.substring(0, 1), s.substring(4)));
    }

    public static List<Field008RecordModificationEntity> getRecordModificationEntities() {
        return ListUtil.convert(recordModification, s -> new Field008RecordModificationEntity(s.substring(0, 1), s.substring(4)));
    }

    public static List<Field008CataloguingSourceEntity> getCataloguingSourceEntities() {
        return ListUtil.convert(cataloguingSource, s -> new Field008CataloguingSourceEntity(s.substring(0, 1), s.substring(4)));
    }

    /**
     * Order is index plus 18, so index 0 gives 18 and index 16 gives 34. The positions list must
     * be at least as long as rawLabels, or get throws IndexOutOfBoundsException; any extra
     * positions are ignored.
     */
    private static List<Field008LabelEntity> createLabelEntities(String documentTypeCode, List<String> rawLabels, List<Integer> positions) {
        return IntStream.range(0, rawLabels.size()).mapToObj(index -> new Field008LabelEntity(
                index + 18,
                documentTypeCode,
                rawLabels.get(index),
                positions.get(index) > 0
        )).collect(Collectors.toList());
    }

}
