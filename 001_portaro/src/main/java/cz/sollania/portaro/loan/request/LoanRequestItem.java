/*
 * Holds a request item as a document or as an exemplar. Each constructor sets only one of them,
 * while the no-arg constructor and the setters allow both or neither. Callers read them through
 * the Optional accessors.
 */
package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;

import java.io.Serializable;
import java.util.Optional;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

/**
 * Polozka pozadavku: dokument, nebo konkretni exemplar (dokument se pak doplni podle exemplare).
 */
@NoArgsConstructor
@Getter
@Setter
@ToString
public class LoanRequestItem implements Serializable {

    @Nullable private Record document;

    @Nullable private Exemplar exemplar;

    public LoanRequestItem(@NonNull Record document) {
        this.document = document;
    }

    public LoanRequestItem(@NonNull Exemplar exemplar) {
        this.exemplar = exemplar;
    }

    /**
     * The appserver request service uses the document first and falls back to the exemplar's
     * record id.
     */
    public Optional<Record> document() {
        return Optional.ofNullable(document);
    }

    public Optional<Exemplar> exemplar() {
        return Optional.ofNullable(exemplar);
    }
}
