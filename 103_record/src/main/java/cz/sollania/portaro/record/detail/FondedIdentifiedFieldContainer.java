/*
 * A field container that also carries the record's id and fond, which lets it act as an
 * IdentifiedFieldContainer. The field storage and copying are inherited from SimpleFieldContainer.
 * This class adds the RecordIdFondPair, takes its UUID identity from that pair, and produces
 * copies that are bound to a new pair.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.record.RecordIdFondPair;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Schránka polí propojená na konkrétní id a fond záznamu.
 */
@Slf4j
public class FondedIdentifiedFieldContainer extends SimpleFieldContainer implements IdentifiedFieldContainer {

    @Getter
    @NonNull
    private final RecordIdFondPair recordIdFondPair;

    /**
     * A new container starts with whatever the no-argument SimpleFieldContainer constructor sets
     * up, plus the given identity.
     */
    public FondedIdentifiedFieldContainer(@NonNull RecordIdFondPair recordIdFondPair) {
        super();
        this.recordIdFondPair = recordIdFondPair;
    }

    public FondedIdentifiedFieldContainer(
            @NonNull FondedIdentifiedFieldContainer original,
            @NonNull RecordIdFondPair recordIdFondPair,
            @Nullable Integer kindedId
    ) {
        // The new pair and the kinded id are passed to the superclass copy constructor together
        // with the original, and the pair is also stored here, so the copy reports the new
        // identity and not the original's.
        super(original, recordIdFondPair, kindedId);
        this.recordIdFondPair = recordIdFondPair;
    }

    @Override
    public UUID getId() {
        // The UUID is taken from two levels down, from the pair's id and then from that id's own
        // id.
        return recordIdFondPair.id().id();
    }

    @Override
    public String toString() {
        return "FieldContainer{%s with %s fields}".formatted(recordIdFondPair, getFields().size());
    }

    @Override
    @JsonIgnore
    public FondedIdentifiedFieldContainer copy(@NonNull RecordIdFondPair newRecordIdFondPair, @Nullable Integer kindedId) {
        // The copy keeps the concrete type FondedIdentifiedFieldContainer. JsonIgnore stops
        // Jackson from treating this method as a property.
        return new FondedIdentifiedFieldContainer(this, newRecordIdFondPair, kindedId);
    }

}
