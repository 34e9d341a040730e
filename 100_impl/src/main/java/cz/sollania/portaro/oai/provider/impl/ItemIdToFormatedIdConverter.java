/*
 * Formats a record's OAI identifier from a placeholder template. It chooses the document template
 * when the record type is exactly "document" and the authority template for any other type.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class ItemIdToFormatedIdConverter implements Converter<Record, String> {

    @NonNull
    private final String recordIdPlaceholder;

    @NonNull
    private final String documentKindedIdPlaceholder;

    @NonNull
    private final Provider<@NonNull PlaceholderTemplate> documentPlaceholderTemplateProvider;

    @NonNull
    private final Provider<@NonNull PlaceholderTemplate> authorityPlaceholderTemplateProvider;

    @Override
    public String convert(@NonNull Record record) {
        if (record.getType().equals("document")) {
            return build(documentPlaceholderTemplateProvider, record);
        }
        return build(authorityPlaceholderTemplateProvider, record);
    }

    private String build(Provider<@NonNull PlaceholderTemplate> placeholderTemplateProvider, Record record) {
        // Both placeholders are filled on every call, so either template may use the record UUID,
        // the kinded id, or both.
        return placeholderTemplateProvider.get().withParameter(recordIdPlaceholder, record.getId())
                .withParameter(documentKindedIdPlaceholder, record.getKindedId())
                .build();
    }
}
