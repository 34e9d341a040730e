package cz.sollania.portaro.file.filecategory;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of def_typ_fulltext (categories of files); the system type is the name of a
 * {@link FileCategorySystemType}, null for an ordinary category; je_povol says whether the
 * category may be chosen.
 */
@Entity
@Table(name = "def_typ_fulltext")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class FileCategoryEntity implements Identified<Integer> {

    @Id
    @Column(name = "id_typ_fulltext")
    @NonNull
    Integer id;

    @Column(name = "nazev")
    @NonNull
    String name;

    @Column(name = "systemovy_typ")
    @Nullable
    String systemType;

    @Column(name = "je_povol")
    boolean enabled;

}
