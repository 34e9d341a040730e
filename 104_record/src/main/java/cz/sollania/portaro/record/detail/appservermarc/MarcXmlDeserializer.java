/*
 * Turns a JDOM MARC XML record element into a RecordAppserverMarcResponse. It reads the record_id
 * and fond attributes, the required leader, the optional toc, and every controlfield and datafield
 * child in document order. Each datafield's subfields are mapped one by one. A subfield with an id
 * attribute also gets a fond id and kinded id split from that id, and a required record_id UUID.
 * Empty leader or toc content raises DataAccessException.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.springframework.lang.Nullable;

@Slf4j
public class MarcXmlDeserializer {

    public static final String RECORD = "record";
    private final static String RECORD_ID = "record_id";
    private final static String FOND = "fond";
    private final static String LEADER = "leader";
    private final static String CONTROLFIELD = "controlfield";
    private final static String DATAFIELD = "datafield";

    private final static String TOC = "toc";

    private final static String SUBFIELD = "subfield";
    private final static String NUMBER = "tag";
    private final static String IND1 = "ind1";
    private final static String IND2 = "ind2";

    private final static String ID = "id";
    private final static String SUBFIELD_RECORD_ID = "record_id";

    private final static String CODE = "code";

    public RecordAppserverMarcResponse deserialize(Element recordElem, Namespace ns) {
        var recordId = StringToUuidConverter.INSTANCE.convert(recordElem.getAttributeValue(RECORD_ID));
        var fondId = mapFond(recordElem.getAttributeValue(FOND));
        LeaderAppserverMarcResponse leader = mapLeader(recordElem.getChild(LEADER, ns));
        TocAppserverMarcResponse toc = mapToc(recordElem.getChild(TOC, ns));

        var controlfields = ListUtil.convert(recordElem.getChildren(CONTROLFIELD, ns), this::mapControlfield);
        var datafields = ListUtil.convert(recordElem.getChildren(DATAFIELD, ns), this::mapDatafields);

        return new RecordAppserverMarcResponse(recordId, fondId, leader, controlfields, datafields, toc);
    }

    @Nullable
    private Integer mapFond(@Nullable String fondAttributeValue) {
        // A missing fond attribute gives a null fond id without calling the converter.
        if (fondAttributeValue == null) {
            return null;
        }
        var stringToIntegerConverter = new StringToIntegerConverter();
        return stringToIntegerConverter.convert(fondAttributeValue);
    }

    private LeaderAppserverMarcResponse mapLeader(@NonNull Element leaderElement) {
        String textTrim = leaderElement.getTextTrim();
        if (textTrim != null) {
            return new LeaderAppserverMarcResponse(textTrim);
        } else {
            throw new DataAccessException("Record marc21 data contain empty leader element", "marc21 xml");
        }
    }

    @Nullable
    private TocAppserverMarcResponse mapToc(@Nullable Element tocElement) {
        if (tocElement == null) {
            return null;
        }

        String pdf = tocElement.getAttributeValue("pdf");
        // A missing or blank pdf attribute only logs a warning. The toc is still built with that
        // pdf value.
        if (StringUtil.isNullOrBlank(pdf)) {
            log.warn("Record marc xml contains toc element, but pdf attribute is null or blank: {}", pdf);
        }

        String text = tocElement.getText();
        if (StringUtil.isNullOrBlank(text)) {
            throw new DataAccessException("Record marc21 data contain toc element, but is empty", "marc21 xml");
        } else {
            // The longest pattern is replaced first so that the spaces around the dashes go with
            // them. For example, "Uvod -- Kapitola 1" becomes "Uvod\nKapitola 1". If "--" ran
            // first, the result would be "Uvod \n Kapitola 1".
            text = text
                    .replace(" -- ", "\n")
                    .replace(" --", "\n")
                    .replace("-- ", "\n")
                    .replace("--", "\n");
        }
        return new TocAppserverMarcResponse(pdf, text);
    }

    private ControlfieldAppserverMarcResponse mapControlfield(@NonNull Element controlfieldElement) {
        String number = getTopfieldCodeFromTag(controlfieldElement);
        // Controlfield text is kept untrimmed, unlike subfield text.
        String raw = controlfieldElement.getText();
        return new ControlfieldAppserverMarcResponse(number, raw);
    }

    private DatafieldAppserverMarcResponse mapDatafields(@NonNull Element datafieldElem) {
        String number = getTopfieldCodeFromTag(datafieldElem);
        // Each indicator is the first character of its attribute. A missing attribute throws
        // NullPointerException and an empty one throws StringIndexOutOfBoundsException.
        char ind1 = datafieldElem.getAttributeValue(IND1).charAt(0);
        char ind2 = datafieldElem.getAttributeValue(IND2).charAt(0);

        // Subfields are looked up in the datafield element's own namespace, not the namespace
        // passed to deserialize.
        List<SubfieldAppserverMarcResponse> subfields = ListUtil.convert(datafieldElem.getChildren(SUBFIELD, datafieldElem.getNamespace()), this::mapMarcSubfield);

        return new DatafieldAppserverMarcResponse(number, ind1, ind2, subfields);
    }


    private SubfieldAppserverMarcResponse mapMarcSubfield(@NonNull Element subfieldElem) {
        String code = subfieldElem.getAttributeValue(CODE);
        String raw = subfieldElem.getTextTrim();

        UUID recordId = null;
        Integer recordKindedId = null;
        Integer recordFondId = null;
        // Without an id attribute, all three ids stay null.
        if (subfieldElem.getAttribute(ID) != null) {
            // prvni dve cislice jsou id fondu, zbytek je id zaznamu
            String idFonduSIdAutority = subfieldElem.getAttributeValue(ID);
            // The id "31234" gives fond id 31 and kinded id 234. An id shorter than two characters
            // throws StringIndexOutOfBoundsException, and an id of exactly two characters leaves
            // an empty rest, which fails with NumberFormatException.
            recordFondId = Integer.parseInt(idFonduSIdAutority.substring(0, 2));
            recordKindedId = Integer.parseInt(idFonduSIdAutority.substring(2));

            // Once id is present, record_id is mandatory. Its absence throws NullPointerException
            // with a message naming the subfield code, and a malformed value throws
            // IllegalArgumentException from UUID.fromString.
            recordId = UUID.fromString(Objects.requireNonNull(subfieldElem.getAttributeValue(SUBFIELD_RECORD_ID), String.format("Appserver did not return record_id in recons (in subfield of type %s)", code)));

        }

        return new SubfieldAppserverMarcResponse(code, raw, recordId, recordKindedId, recordFondId);
    }

    private static String getTopfieldCodeFromTag(@NonNull Element fieldElement) {
        String tagValue = fieldElement.getAttributeValue(NUMBER);

        var stringToIntegerConverter = new StringToIntegerConverter();
        // The returned code is the decimal text of the parsed number. A tag such as "008" that
        // parses to 8 comes back as "8", without its leading zeros.
        var number = stringToIntegerConverter.convert(tagValue); //to test if value is valid
        return String.valueOf(number);
    }

}
