package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.exemplar.discard.Discardion;
import cz.sollania.portaro.prop.ObjectPropertyKey;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.prop.RecordPropertyKeys;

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
     * ISBNs of the document (its record properties, which a document loaded without its fields
     * has too), joined by ", "; null when none.
     */
    public @Nullable String getDocumentIsbns() {
        return joinProperty(RecordPropertyKeys.ISBNS);
    }

    /**
     * Names of the main authors of the document (its record properties), joined by ", "; null when none.
     */
    public @Nullable String getDocumentMainAuthors() {
        return joinProperty(RecordPropertyKeys.PRIMARY_AUTHORS);
    }

    public @Nullable String getDiscardionDiscardNumber() {
        return discardion == null ? null : discardion.getDiscardNumber();
    }

    private @Nullable String joinProperty(ObjectPropertyKey<? extends List<? extends Labeled>> key) {
        if (record == null) {
            return null;
        }
        List<String> values = record.getProps().find(key).stream()
                .flatMap(labeleds -> labeleds.stream().map(labeled -> Text.getFallbackMessageOrTostring(labeled.getText(), "")))
                .filter(value -> !value.isBlank())
                .toList();
        return values.isEmpty() ? null : String.join(", ", values);
    }
}
