/*
 * Maps a reader-to-department link row whose composite key is the reader's user id together with
 * the department id. JPA uses the nested Key class as the id class, so its field names and types
 * have to match the two @Id fields.
 */
package cz.sollania.portaro.user.creation;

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
 * Reader (its user) may use the department (vaz_cten_pujc); the pair of user and department is the key.
 */
@Entity
@Table(name = "vaz_cten_pujc")
@IdClass(ReaderDepartmentRelationEntity.Key.class)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode
public class ReaderDepartmentRelationEntity implements Serializable {

    /**
     * Part of the composite key. The field name readerUserId must be the same in Key.
     */
    @Id
    @Column(name = "fk_uziv_cten")
    @NonNull
    Integer readerUserId;

    @Id
    @Column(name = "fk_pujc")
    @NonNull
    Integer departmentId;

    /**
     * Id class for JPA lookups by the pair. It has a public no-argument constructor and equals and
     * hashCode based on both fields, so two keys with the same ids find the same row. Renaming a
     * field here without renaming it in the entity breaks the mapping.
     */
    @FieldDefaults(level = AccessLevel.PRIVATE)
    @AllArgsConstructor
    @NoArgsConstructor
    @Getter
    @EqualsAndHashCode
    public static class Key implements Serializable {
        Integer readerUserId;
        Integer departmentId;
    }
}
