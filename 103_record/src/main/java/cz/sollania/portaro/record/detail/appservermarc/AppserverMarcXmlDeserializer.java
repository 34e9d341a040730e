/*
 * Turns a JDOM record element received from the appserver into a RecordAppserverMarcResponse tree.
 * deserialize reads the record id and fond attributes, then hands the leader, the optional toc,
 * and every controlfield and datafield child to the private mappers; each datafield in turn maps
 * its subfield children. Record-level child lookups use the namespace passed by the caller, while
 * subfields are looked up in their datafield's own namespace. Bad or missing mandatory data ends
 * the call with an exception from the converters, from the parsers or from an explicit
 * DataAccessException, so no partial result is returned.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.IndicatorType;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.springframework.lang.Nullable;

@Slf4j
public class AppserverMarcXmlDeserializer {

    public static final String RECORD = "record";

    public static final String RECORD_ID = "record_id";

    public static final String FOND = "fond";

    public static final String LEADER = "leader";

    public static final String CONTROLFIELD = "controlfield";

    public static final String DATAFIELD = "datafield";

    public static final String TOC = "toc";

    public static final String SUBFIELD = "subfield";

    /**
     * Attribute carrying the field tag, read and normalised by getTopfieldCodeFromTag.
     */
    public static final String NUMBER = "tag";

    public static final String IND1 = "ind1";

    public static final String IND2 = "ind2";

    public static final String ID = "id";

    /**
     * Subfield attributes that link a subfield to another record or to its origin; in
     * mapMarcSubfield each id attribute requires its matching fond attribute.
     */
    public static final String SUBFIELD_RECORD_ID = "record_id";

    public static final String SUBFIELD_RECORD_FOND_ID = "fond_id";

    public static final String SUBFIELD_ORIGIN_ID = "origin_id";

    public static final String SUBFIELD_ORIGIN_FOND_ID = "origin_fond_id";

    public static final String CODE = "code";

    public RecordAppserverMarcResponse deserialize(Element recordElem, Namespace ns) {
        UUID recordId = StringToUuidConverter.INSTANCE.convert(recordElem.getAttributeValue(RECORD_ID));
        Integer fondId = mapFond(recordElem.getAttributeValue(FOND));
        // The leader child is treated as mandatory, since mapLeader takes it as non-null, whereas
        // a missing toc simply yields a null toc.
        LeaderAppserverMarcResponse leader = mapLeader(recordElem.getChild(LEADER, ns));
        TocAppserverMarcResponse toc = mapToc(recordElem.getChild(TOC, ns));
        List<ControlfieldAppserverMarcResponse> controlfieldsElems = ListUtil.convert(recordElem.getChildren(CONTROLFIELD, ns), this::mapControlfield);
        List<DatafieldAppserverMarcResponse> datafieldsElems = ListUtil.convert(recordElem.getChildren(DATAFIELD, ns), this::mapDatafields);
        return new RecordAppserverMarcResponse(
                recordId,
                fondId,
                leader,
                controlfieldsElems,
                datafieldsElems,
                toc
        );
    }

    @Nullable
    private Integer mapFond(@Nullable String fondAttributeValue) {
        // An absent fond attribute yields a null fond id rather than an error.
        if (fondAttributeValue == null) {
            return null;
        } else {
            return new StringToIntegerConverter().convert(fondAttributeValue);
        }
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
        } else {
            String pdf = tocElement.getAttributeValue("pdf");
            // A blank pdf attribute is only logged; the toc is still built and carries that pdf
            // value as it is.
            if (StringUtil.isNullOrBlank(pdf)) {
                log.warn("Record marc xml contains toc element, but pdf attribute is null or blank: {}", pdf);
            }
            String text = tocElement.getText();
            // Unlike pdf, the text is mandatory, so a toc element without content aborts the whole
            // record. The replacements below run from the widest pattern to the bare one so that
            // surrounding spaces vanish together with the separator: "A -- B--C" first becomes
            // "A\nB--C" and then "A\nB\nC".
            if (StringUtil.isNullOrBlank(text)) {
                throw new DataAccessException("Record marc21 data contain toc element, but is empty", "marc21 xml");
            } else {
                // oddělovače "--" v obsahu se převádí na nové řádky
                text = text
                        .replace(" -- ", "\n")
                        .replace(" --", "\n")
                        .replace("-- ", "\n")
                        .replace("--", "\n");
                return new TocAppserverMarcResponse(
                        pdf,
                        text
                );
            }
        }
    }

    private ControlfieldAppserverMarcResponse mapControlfield(@NonNull Element controlfieldElement) {
        String number = getTopfieldCodeFromTag(controlfieldElement);
        String raw = controlfieldElement.getText();
        return new ControlfieldAppserverMarcResponse(number, raw);
    }

    private DatafieldAppserverMarcResponse mapDatafields(@NonNull Element datafieldElem) {
        String number = getTopfieldCodeFromTag(datafieldElem);
        // Only the first character of each indicator attribute is used, so ind1 and ind2 must both
        // be present and non-empty; IndicatorType then translates that character.
        String ind1 = IndicatorType.fromMarcXmlIndicatorValue(String.valueOf(datafieldElem.getAttributeValue(IND1).charAt(0)));
        String ind2 = IndicatorType.fromMarcXmlIndicatorValue(String.valueOf(datafieldElem.getAttributeValue(IND2).charAt(0)));
        // Subfields are searched in the datafield's own namespace, not in the ns handed to
        // deserialize.
        List<SubfieldAppserverMarcResponse> subfields = ListUtil.convert(
                datafieldElem.getChildren(SUBFIELD, datafieldElem.getNamespace()),
                this::mapMarcSubfield);
        return new DatafieldAppserverMarcResponse(
                number,
                ind1,
                ind2,
                subfields
        );
    }

    private SubfieldAppserverMarcResponse mapMarcSubfield(@NonNull Element subfieldElem) {
        String code = subfieldElem.getAttributeValue(CODE);
        String raw = subfieldElem.getTextTrim();
        UUID recordId = null;
        Integer fondId = null;
        UUID originId = null;
        Integer originFondId = null;
        // Linking is keyed on the record_id attribute. When it is present, fond_id must be present
        // too and both must parse, as a UUID and as an int, or an exception ends deserialization.
        // When it is absent, both values stay null.
        if (subfieldElem.getAttribute(SUBFIELD_RECORD_ID) != null) {
            recordId = UUID.fromString(subfieldElem.getAttributeValue(SUBFIELD_RECORD_ID));
            fondId = Integer.parseInt(
                    Objects.requireNonNull(subfieldElem.getAttributeValue(SUBFIELD_RECORD_FOND_ID), "Appserver did not send fond_id attribute in subfield element"));
        }
        // The origin pair follows the same rule with origin_id and origin_fond_id, independently
        // of the record link.
        if (subfieldElem.getAttribute(SUBFIELD_ORIGIN_ID) != null) {
            originId = UUID.fromString(subfieldElem.getAttributeValue(SUBFIELD_ORIGIN_ID));
            originFondId = Integer.parseInt(
                    Objects.requireNonNull(subfieldElem.getAttributeValue(SUBFIELD_ORIGIN_FOND_ID), "Appserver did not send origin_fond_id attribute in subfield element"));
        }
        return new SubfieldAppserverMarcResponse(
                code,
                raw,
                recordId,
                fondId,
                originId,
                originFondId
        );
    }

    /**
     * Parses the tag attribute to an Integer and prints it back, so the returned code is the
     * number's plain decimal form without leading zeros, for example "20" for a tag parsed as
     * twenty.
     */
    private static String getTopfieldCodeFromTag(@NonNull Element fieldElement) {
        String tagValue = fieldElement.getAttributeValue(NUMBER);
        Integer number = new StringToIntegerConverter().convert(tagValue);
        return String.valueOf(number) ;
    }
}
