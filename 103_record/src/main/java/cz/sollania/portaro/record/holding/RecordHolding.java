package cz.sollania.portaro.record.holding;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

/**
 * Zavedení záznamu do fondu konkrétní knihovny.
 */
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class RecordHolding implements Identified<UUID> {

    /**
     * Equality and hash code use only the id, so two instances with different event ids but the
     * same id are equal.
     */
    @EqualsAndHashCode.Include
    @NonNull
    UUID id;
    /**
     * Referencuje zaváděný záznam. Může referencovat externí záznam.
     */
    @NonNull
    UUID recordId;
    /**
     * Reference oddělení, do jehož fondu je záznam zaveden.
     */
    @NonNull
    Department department;
    /**
     * Událost, kterou záznam do fondu knihovny vstoupil.
     */
    @NonNull
    UUID creationEventId;
    /**
     * Událost, kterou byl záznam z fondu knihovny vyřazen.
     */
    @Nullable
    UUID discardionEventId;
    /**
     * Událost, kterou byl záznam zrušen jako celek.
     */
    @Nullable
    UUID deletionEventId;

    /**
     * Compares by Department equality. Used during merge to pair a source holding with the target
     * holding of the same department.
     */
    public boolean isOfSameDepartment(RecordHolding other) {
        return other.getDepartment().equals(department);
    }

    /**
     * Discarded means a discardion event is set. It is independent of deletion, and both can be
     * set at once.
     */
    @JsonIgnore
    public boolean isDiscarded() {
        return discardionEventId != null;
    }

    @JsonIgnore
    public boolean isDeleted() {
        return deletionEventId != null;
    }

    @JsonIgnore
    public boolean isDiscardedOrDeleted() {
        return isDiscarded() || isDeleted();
    }

}
