/*
 * Builds download links from a document's link fields. In each data field 911 or 856, the first
 * URL in subfield "u" is paired with a text subfield "y", and each pair becomes a static link.
 * Links from 911, and links from 856 when control field 007 marks the document as electronic,
 * accept any non-empty text. Otherwise the text must contain one of the known fulltext phrases.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldKindFilter;
import cz.sollania.portaro.record.detail.Fieldable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class DownloadLinkResolverBy856Fields implements DownloadLinkResolver {

    /**
     * Matched as substrings of the lower-cased subfield raw value, so "Plný text (PDF)" qualifies;
     * entries must therefore be lowercase.
     */
    private static final Set<String> FULLTEXT_ACCEPTABLE_INFIXES = Set.of(
        "plný text", "plny text", "plné texty", "plne texty",
        "full text", "fulltext",
        "digitalizovaný dokument", "digitalizovany dokument", "digitální dokument", "digitalni dokument", "digitální kopie",
        "etiketa", "zvuk"
    );

    @Override
    public List<Link> resolveLinks(Document document) {
        List<Link> result = new ArrayList<>();
        // Links from 911 come first in the result, followed by those from 856.
        result.addAll(resolveLinksFromFieldAndSubfield(document, "911", "u", List.of("y"), true));
        // Whether 856 texts skip the phrase check is decided once per document by its 007 field.
        result.addAll(resolveLinksFromFieldAndSubfield(document, "856", "u", List.of("y"), isDocumentElectronicForm(document)));
        return result;
    }

    /**
     * Produces at most one link per field. A field with no URL subfield, or with no acceptable
     * text subfield, adds nothing. The variable names mention 856, but this method serves 911 as
     * well.
     */
    private List<Link> resolveLinksFromFieldAndSubfield(
        Document document, String fieldNumber, String linkUrlSubfieldCode, List<String> linkTextSubfieldCodes, boolean isAlwaysFulltext
    ) {
        List<Link> result = new ArrayList<>();
        List<Field<?, ?>> f856List = ListUtil.notNullList(document.getFields(fieldNumber));
        // Only fields of kind DATAFIELD are processed.
        List<Field<?, ?>> df856List = ListUtil.filter(f856List, new FieldKindFilter<>("DATAFIELD"));
        for (Field<?, ?> f856 : df856List) {
            // The first subfield with the URL code that reports itself as a URL supplies the raw
            // link target; any later ones are ignored.
            Optional<String> url = getAcceptableSubfieldWithLinkUrl(f856, linkUrlSubfieldCode).map(Fieldable::getRaw);
            if (url.isEmpty()) {
                continue;
            }
            // The link label is the subfield's text, not its raw value; the phrase check earlier
            // used the raw value.
            getAcceptableSubfieldWithLinkText(f856, linkTextSubfieldCodes, isAlwaysFulltext)
                .map(subfieldY -> new StaticLink(url.get(), subfieldY.getText()))
                .ifPresent(result::add);
        }
        return result;
    }

    private Optional<? extends Fieldable<?>> getAcceptableSubfieldWithLinkUrl(Field<?, ?> df856, String subfieldCode) {
        return df856.getFields(By.code(subfieldCode)).stream().filter(Fieldable::isUrl).findFirst();
    }

    private Optional<? extends Field<?, ?>> getAcceptableSubfieldWithLinkText(Field<?, ?> df856, List<String> subfieldCodes, boolean isAlwaysFulltext) {
        return df856.getFields(By.anyCode(subfieldCodes)).stream()
            .filter(sf856y -> !sf856y.isEmpty())
            .filter(sf856y -> {
                // With isAlwaysFulltext set, any non-empty text subfield is accepted, and the
                // first one wins.
                if (isAlwaysFulltext) {
                    return true;
                }
                String lowerCasedRaw = sf856y.getRaw().toLowerCase();
                return FULLTEXT_ACCEPTABLE_INFIXES.stream().anyMatch(lowerCasedRaw::contains);
            })
            .findFirst();
    }

    // electronic form is marked by "cr" at the start of control field 007
    private boolean isDocumentElectronicForm(Record record) {
        // A record without detail counts as not electronic. For example, a 007 of "cr un" gives
        // true, while "c" or "ta" gives false; any one qualifying 007 suffices.
        return Optional.ofNullable(record.getDetail())
            .map(detail -> detail.getFields(By.kind("CONTROLFIELD").and(By.code("7"))).stream())
            .orElseGet(Stream::empty)
            .filter((Predicate<? super Field>) field -> !field.isEmpty())
            .map(Field::getRaw)
            .anyMatch(physicalDescription -> physicalDescription.length() >= 2
                && physicalDescription.charAt(0) == 'c'
                && physicalDescription.charAt(1) == 'r'
            );
    }
}
