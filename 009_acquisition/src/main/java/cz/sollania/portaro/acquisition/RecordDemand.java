/*
 * A request for a record, optionally narrowed to a volume, raised by a user within a department.
 * It may be linked to an order item and records the events that created it and, once they happen,
 * approved or deleted it. The optional parts are returned as Optional rather than as null.
 */
package cz.sollania.portaro.acquisition;

import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.Departmented;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import jakarta.validation.constraints.NotNull;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldNameConstants;

import org.springframework.lang.Nullable;

@Getter
@ToString
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
@FieldNameConstants
public final class RecordDemand extends BasicIdentified<UUID> implements Departmented {

    public static final String OBJECT_NAME = "recordDemand";

    @NotNull
    private final Record record;

    @Nullable
    private final Volume volume;

    @NotNull
    private final Department department;

    @Nullable
    private final OrderItem orderItem;

    @NotNull
    private final BasicUser creator;

    @NotNull
    private final Instant createDate;

    @NotNull
    private final UUID creationEventId;

    /**
     * Unlike the fields above, this field and deletionEventId are not final, though this class has
     * no method that sets them.
     */
    @Nullable
    private UUID approvementEventId;

    @Nullable
    private UUID deletionEventId;

    public RecordDemand(
       @NotNull final UUID id,
       @NotNull final Record record,
       @Nullable final Volume volume,
       @NotNull final Department department,
       @Nullable final OrderItem orderItem,
       @NotNull final BasicUser creator,
       @NotNull final Instant createDate,
       @NotNull final UUID creationEventId,
       @Nullable final UUID approvementEventId,
       @Nullable final UUID deletionEventId
    ) {
        // These are jakarta validation marks, not Lombok ones, so the constructor does no null
        // checks and passes its values through as given.
        super(id);
        this.record = record;
        this.volume = volume;
        this.department = department;
        this.orderItem = orderItem;
        this.creator = creator;
        this.createDate = createDate;
        this.creationEventId = creationEventId;
        this.approvementEventId = approvementEventId;
        this.deletionEventId = deletionEventId;
    }

    public static RecordDemand createNew(
       @NonNull final BasicUser creator,
       @NonNull final Instant createDate,
       @NonNull final Department department
    ) {
        throw new UnsupportedOperationException("Not supported yet");
    }

    public Optional<Volume> getVolume() {
        return Optional.ofNullable(volume);
    }

    public Optional<OrderItem> getOrderItem() {
        return Optional.ofNullable(orderItem);
    }

    public Optional<UUID> getApprovementEventId() {
        return Optional.ofNullable(approvementEventId);
    }

    public Optional<UUID> getDeletionEventId() {
        return Optional.ofNullable(deletionEventId);
    }
}
