/*
 * Builds download links from a record's d911 and d856 fields, taking the URL from subfield u and
 * an optional label from subfield y. Authority records yield no links. Links from d911 are always
 * kept. A d856 link is kept unconditionally only when the record's physical description marks it
 * as electronic. Otherwise it needs a y label containing a fulltext phrase.
 */
package cz.sollania.portaro.record.view.downloadlink;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.object.AcceptableValueGroupItem;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.fond.FondTypeResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;

public class DownloadLinkResolverBy856Fields implements DownloadLinkResolver {

    /**
     * Matched as substrings of the lowercased label; lowercasing keeps diacritics, so accented and
     * unaccented spellings are both listed.
     */
    private static final Set<String> FULLTEXT_ACCEPTABLE_INFIXES = Set.of("plný text", "plny text", "plné texty", "plne texty",
            "full text", "fulltext", "digitalizovaný dokument", "digitalizovany dokument",
            "digitální dokument", "digitalni dokument", "digitální kopie", "etiketa", "zvuk",
            "esbírky", "esbirky");

    @Override
    public List<Link> resolveLinks(Record record) {
        if (FondTypeResolver.isAuthorityFond(record)) {
            return List.of();
        }
        List<Link> result = new ArrayList<>();
        // d911 links precede d856 links in the result; for d856 the always-keep flag comes from
        // the electronic-form check below.
        result.addAll(resolveLinksFromFieldAndSubfield(record, "d911", "u", List.of("y"), true));
        result.addAll(resolveLinksFromFieldAndSubfield(record, "d856", "u", List.of("y"), isDocumentElectronicForm(record)));
        return result;
    }

    private List<Link> resolveLinksFromFieldAndSubfield(
            Record record,
            String fieldCode,
            String linkUrlSubfieldCode,
            List<String> linkTextSubfieldCodes,
            boolean isAlwaysFulltext
    ) {
        List<Link> result = new ArrayList<>();
        List<Field<?>> fieldsByFieldNumber = record.getFields() == null ? List.of() : record.getFields(By.code(fieldCode));
        for (Field<?> dataField : fieldsByFieldNumber) {
            // Only the first subfield u that is a URL counts; a field without one is skipped
            // entirely.
            Optional<String> linkUrl = findLinkUrlFromAcceptableSubfields(dataField, linkUrlSubfieldCode);
            if (linkUrl.isEmpty()) {
                continue;
            }
            Optional<Text> linkText = findLinkTextFromAcceptableSubfields(dataField, linkTextSubfieldCodes, isAlwaysFulltext);
            // With a label the link uses it; without one the link is kept bare only when the flag
            // is set, so a d856 on a non-electronic record with no matching y label is dropped.
            if (linkText.isPresent()) {
                result.add(new StaticLink(linkUrl.get(), linkText.get()));
            } else if (isAlwaysFulltext) {
                result.add(new StaticLink(linkUrl.get()));
            }
        }
        return result;
    }

    private Optional<String> findLinkUrlFromAcceptableSubfields(Field<?> datafield, String subfieldCode) {
        return datafield.streamFields(By.code(subfieldCode))
                .filter(Field::isUrl)
                .findFirst()
                .map(Field::getRaw);
    }

    private Optional<Text> findLinkTextFromAcceptableSubfields(
            Field<?> datafield,
            List<String> subfieldCodes,
            boolean isAlwaysFulltext
    ) {
        // Takes the first valued y subfield that, unless the flag is set, contains a fulltext
        // phrase, and returns that subfield's own text. For example, "Plný text (PDF)" lowercases
        // to "plný text (pdf)" and matches, while "Obsah" does not.
        return datafield.streamFields(By.anyCode(subfieldCodes))
                .filter(Field::hasValueHolder)
                .filter(subfield -> {
                    if (isAlwaysFulltext) {
                        return true;
                    }
                    Optional<String> stringFieldValueOpt = extractStringValueFromField(subfield);
                    // Subfields whose value is neither a string nor a group item cannot match and
                    // are rejected.
                    if (stringFieldValueOpt.isEmpty()) {
                        return false;
                    }
                    String lowerCasedRaw = stringFieldValueOpt.get().toLowerCase();
                    return FULLTEXT_ACCEPTABLE_INFIXES.stream().anyMatch(lowerCasedRaw::contains);
                })
                .findFirst()
                .map(Field::getText);
    }

    /**
     * Reads a subfield's value as a string: a group-item acceptable value gives its name, a plain
     * string value gives itself, and anything else gives empty.
     */
    private static @NonNull Optional<String> extractStringValueFromField(Field<?> subfield) {
        ScalarFieldValue<?, ?> fieldValue = subfield.getExistingValueHolder();
        return switch (fieldValue) {
            case AcceptableValueFieldValue<?> acceptableValueFieldValue when acceptableValueFieldValue.value() instanceof AcceptableValueGroupItem acceptableValueGroupItem ->
                    Optional.of(acceptableValueGroupItem.getName());
            case StringFieldValue stringFieldValue -> Optional.of(stringFieldValue.value());
            default -> Optional.empty();
        };
    }

    /**
     * True when any valued physical-description field, read as a string, starts with 'c' followed
     * by 'r'; e.g. "cr" and "cru" pass, "c" and "ta" fail. A record without detail gives false.
     */
    private boolean isDocumentElectronicForm(Record record) {
        return Optional.ofNullable(record.getDetail())
                .map(detail -> detail.streamFields(By.typeId(RecordWellKnownFields.DocumentPhysicalDescription.TYPE_ID)))
                .orElse(Stream.empty())
                .filter(Field::hasValueHolder)
                .map(Field::getExistingValueHolder)
                .map(StringFieldValue.class::cast)
                .map(StringFieldValue::value)
                .anyMatch(physicalDescription -> physicalDescription.length() >= 2 && physicalDescription.charAt(0) == 'c' && physicalDescription.charAt(1) == 'r');
    }

}
