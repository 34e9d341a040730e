package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.exemplar.discard.Discardion;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Exemplar with its document (record) and its discardion, for views and exports that show
 * document and discard data beside the exemplar's own.
 */
public class ExemplarWithDocumentAndDiscardion extends ExemplarProxy {

    @Getter
    @Nullable
    private final Record record;

    @Getter
    @Nullable
    private final Discardion discardion;

    public ExemplarWithDocumentAndDiscardion(@NonNull Exemplar exemplar, @Nullable Record record, @Nullable Discardion discardion) {
        super(exemplar);
        this.record = record;
        this.discardion = discardion;
    }

    /**
     * ISBN values (field d20, subfield a) of the document, joined by ", "; null when none.
     */
    public @Nullable String getDocumentIsbns() {
        return joinSubfields(RecordWellKnownFields.DocumentIsbn.CODE, RecordWellKnownFields.DocumentIsbn.Value.CODE);
    }

    /**
     * Names of the main authors (field d100, subfield a) of the document, joined by ", "; null when none.
     */
    public @Nullable String getDocumentMainAuthors() {
        return joinSubfields(RecordWellKnownFields.DocumentMainAuthor.CODE, RecordWellKnownFields.DocumentMainAuthor.Name.CODE);
    }

    public @Nullable String getDiscardionDiscardNumber() {
        return discardion == null ? null : discardion.getDiscardNumber();
    }

    private @Nullable String joinSubfields(String fieldCode, String subfieldCode) {
        if (record == null || record.getDetail() == null) {
            return null;
        }
        List<String> values = record.getDetail().getFields(By.code(fieldCode)).stream()
                .flatMap(field -> field.getFields(By.code(subfieldCode)).stream())
                .map(Field::getRaw)
                .filter(raw -> raw != null && !raw.isBlank())
                .toList();
        return values.isEmpty() ? null : String.join(", ", values);
    }
}
