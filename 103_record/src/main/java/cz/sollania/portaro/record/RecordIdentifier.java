package cz.sollania.portaro.record;

import com.fasterxml.jackson.annotation.JsonValue;

import cz.sollania.portaro.id.UuidGenerator;

import java.io.Serializable;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Identifikator zaznamu. Slouceny (merged) zaznam nese navic id master zaznamu, do ktereho byl
 * slouceny. Rovnost a razeni jen podle id.
 */
public record RecordIdentifier(@NonNull UUID id, @Nullable UUID masterId) implements Comparable<RecordIdentifier>, Serializable {

    public static RecordIdentifier of(@NonNull UUID id) {
        return new RecordIdentifier(id, null);
    }

    public static RecordIdentifier ofMergedRecord(@NonNull UUID id, @NonNull UUID masterId) {
        return new RecordIdentifier(id, masterId);
    }

    /**
     * Id zaznamu a (u slouceneho zaznamu) id jeho master zaznamu.
     */
    public Stream<UUID> streamIds() {
        return masterId == null ? Stream.of(id) : Stream.of(id, masterId);
    }

    public String abbr() {
        return UuidGenerator.abbr6(id);
    }

    /**
     * Zkratka s oddelovacem, pro skladani do textovych id (napr. "a1b2c3:d245").
     */
    public String abbrDelim() {
        return abbr() + ":";
    }

    @JsonValue
    public UUID jsonValue() {
        return id;
    }

    @Override
    public int compareTo(@NonNull RecordIdentifier o) {
        return id.compareTo(o.id);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof RecordIdentifier that && id.equals(that.id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return masterId == null ? id.toString() : id + "->" + masterId;
    }
}
