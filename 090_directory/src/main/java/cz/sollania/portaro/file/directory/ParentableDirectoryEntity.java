/*
 * JPA mapping of the fulltext_skupiny table. Equality and hash code use only the id.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of fulltext_skupiny (directory of files). A top-level directory has no parent.
 */
@Entity
@Table(name = "fulltext_skupiny")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ParentableDirectoryEntity implements Identified<Integer> {

    @Id
    @Column(name = "id_fulltext_skupiny")
    @NonNull
    @EqualsAndHashCode.Include
    Integer id;

    @Column(name = "nazev")
    @Nullable
    String name;

    /**
     * Null for a top-level directory. It holds the parent's plain id, not an entity, so no
     * relation is mapped.
     */
    @Column(name = "fk_nadr")
    @Nullable
    Integer parentId;

    /**
     * Boxed and required here; BasicParentableDirectory receives it unboxed as an int.
     */
    @Column(name = "poradi_skupiny")
    @NonNull
    Integer order;

    /**
     * Only the id is stored; ParentableDirectoryFromEntityConverter loads the FileAccessType by
     * it.
     */
    @Column(name = "fk_pristup")
    @NonNull
    Integer accessTypeId;
}
