/*
 * Maps one row of uziv_prefs through JPA, with user id and key id together forming the composite
 * primary key declared by the nested Key class. Equality and hash code use only those two ids, so
 * two instances for the same user and key are equal whatever value or edit time they hold.
 */
package cz.sollania.portaro.userpreferences;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Row of uziv_prefs: the value a user set for one preference key, as text. User and key are the
 * key of the row.
 */
@Entity
@Table(name = "uziv_prefs")
@IdClass(UserPreferenceEntity.Key.class)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserPreferenceEntity implements Serializable {

    @Id
    @Column(name = "fk_uziv")
    @NonNull
    @EqualsAndHashCode.Include
    Integer userId;

    @Id
    @Column(name = "fk_key")
    @NonNull
    @EqualsAndHashCode.Include
    Integer keyId;

    /**
     * Never null on this side; an empty text stands for no value, which
     * UserPreferenceFromEntityConverter reads back as null.
     */
    @Column(name = "val")
    @NonNull
    String value;

    /**
     * Set by UserPreferenceToEntityConverter to the moment the preference is converted.
     */
    @Column(name = "edit_time")
    @NonNull
    Instant editTime;

    @FieldDefaults(level = AccessLevel.PRIVATE)
    @AllArgsConstructor
    @NoArgsConstructor
    @Getter
    @EqualsAndHashCode
    public static class Key implements Serializable {
        Integer userId;
        Integer keyId;
    }
}
