/*
 * Maps a relation table row for JPA. All three columns form a composite key through the nested Key
 * id class. UserRelationsFromEntitiesConverter turns these entities into UserRelation values.
 */
package cz.sollania.portaro.user.relation;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Row of uziv_vazby. The whole row (source, target, relation type) is the key, as in UserRelation.
 */
@Entity
@Table(name = SpringDbUserRelationLoader.TABLE)
@IdClass(UserRelationEntity.Key.class)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode
public class UserRelationEntity implements Serializable {

    @Id
    @Column(name = SpringDbUserRelationLoader.FK_UZIV)
    @NonNull
    Integer sourceUserId;

    @Id
    @Column(name = SpringDbUserRelationLoader.FK_UZIV_CIL)
    @NonNull
    Integer targetUserId;

    /**
     * Stores the number of a RelationType, and RelationType.byId throws on conversion for any
     * other value.
     */
    @Id
    @Column(name = SpringDbUserRelationLoader.UZIV_ROLE)
    @NonNull
    Integer relationTypeId;

    @FieldDefaults(level = AccessLevel.PRIVATE)
    @AllArgsConstructor
    @NoArgsConstructor
    @Getter
    @EqualsAndHashCode
    public static class Key implements Serializable {
        Integer sourceUserId;
        Integer targetUserId;
        Integer relationTypeId;
    }
}
