/*
 * Turns a stored revision entity into a RecordRevision. The prefixed id string picks whether the
 * record comes from the document loader or the authority loader. The stored content is trimmed
 * and, when it is wrapped in a collection element, reduced to its record element.
 */
package cz.sollania.portaro.record.revision;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.Record;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class EntityToRecordRevisionConverter implements Converter<RecordRevisionEntity, RecordRevision> {

    @NonNull
    ByIdLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;

    @NonNull
    ByIdLoadable<Record, Integer> nonDetailedAuthorityByKindedIdLoader;

    @Override
    public RecordRevision convert(@NonNull RecordRevisionEntity entity) {
        return new RecordRevision(getRecord(entity), entity.date(), convertContent(entity));
    }

    private Record getRecord(RecordRevisionEntity entity) {

        String prefixedKindedId = entity.prefixedKindedId();
        // An optional leading "M" is stripped first. Example: "MD123" becomes "D123", which then
        // resolves to document 123.
        prefixedKindedId = StringUtil.removePrefixOpt(prefixedKindedId, "M").orElse(prefixedKindedId);

        var documentKindedId = StringUtil.removePrefixOpt(prefixedKindedId, "D");
        if (documentKindedId.isPresent()) {
            // Integer.parseInt throws NumberFormatException when the text after the prefix is not
            // a plain integer.
            return nonDetailedDocumentByKindedIdLoader.getById(Integer.parseInt(documentKindedId.get()));
        }

        var authorityKindedId = StringUtil.removePrefixOpt(prefixedKindedId, "A");
        if (authorityKindedId.isPresent()) {
            return nonDetailedAuthorityByKindedIdLoader.getById(Integer.parseInt(authorityKindedId.get()));
        }

        // Reached when the id, after the optional "M", starts with neither "D" nor "A".
        throw new IllegalStateException("Invalid record revision record id '%s'".formatted(entity.prefixedKindedId()));
    }

    private String convertContent(RecordRevisionEntity entity) {
        // Trimming first lets removeSuffix find "</collection>" at the very end.
        String content = entity.content().trim();

        if (content.contains("<collection>")) {
            // Example: "<collection><record>x</record></collection>" becomes "<record>x</record>".
            // This needs a "<record" element whenever "<collection>" appears.
            content = content.substring(content.indexOf("<record"));
            content = StringUtil.removeSuffix(content, "</collection>");
        }

        return content;
    }
}
