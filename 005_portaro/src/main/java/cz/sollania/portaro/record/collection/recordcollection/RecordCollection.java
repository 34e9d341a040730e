/*
 * Mutable domain object for a record collection. Equality and hash code use only the id, so two
 * copies with different names or parents are equal. id and creationEventId are final and get no
 * setters. Lombok's @NonNull makes the constructor and setters reject null for the other marked
 * fields.
 */
package cz.sollania.portaro.record.collection.recordcollection;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.user.BasicUser;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Collection (list) of records of a user: favourites, private or public one. Collections make a
 * tree by their parent.
 */
@Getter
@Setter
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RecordCollection implements Identified<UUID> {

    @NonNull
    @EqualsAndHashCode.Include
    final UUID id;

    @NonNull
    String name;

    @Nullable
    UUID parentId;

    @NonNull
    RecordCollectionCategory recordCollectionCategory;

    @NonNull
    Department department;

    @NonNull
    BasicUser owner;

    /**
     * Sort key among siblings; smaller values come first.
     */
    int order;

    @NonNull
    final UUID creationEventId;

    @Nullable
    UUID lastUpdateEventId;
}
