/*
 * JPA entity for one row of akce_prava, with a composite key of user id and action id declared
 * through the nested Key class as its @IdClass. Equality and hash code use only those two key
 * columns, so two instances for the same user and action are equal even when their allowed flags
 * differ.
 */
package cz.sollania.portaro.security.permission;

import cz.sollania.portaro.commons.object.Identified;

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
 * Row of akce_prava: whether a user (or a user group, which is a user too) may perform an action.
 * User and action are the key.
 */
@Entity
@Table(name = "akce_prava")
@IdClass(UserPermissionEntity.Key.class)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserPermissionEntity implements Identified<UserPermissionEntity.Key>, Serializable {

    @Id
    @Column(name = "cis_uzivgroup")
    @NonNull
    @EqualsAndHashCode.Include
    Integer userId;

    @Id
    @Column(name = "fk_akce")
    @NonNull
    @EqualsAndHashCode.Include
    Integer actionId;

    /**
     * Not part of equality or of the key.
     */
    @Column(name = "je_povol")
    @NonNull
    Boolean allowed;

    @Override
    public Key getId() {
        // Builds a new Key on each call; Key has value equality, so ids of the same user and
        // action compare equal.
        return new Key(userId, actionId);
    }

    /**
     * The no-arg constructor, Serializable, and equals and hashCode are what JPA needs of a
     * composite id class.
     */
    @FieldDefaults(level = AccessLevel.PRIVATE)
    @AllArgsConstructor
    @NoArgsConstructor
    @Getter
    @EqualsAndHashCode
    public static class Key implements Serializable {
        Integer userId;
        Integer actionId;
    }
}
