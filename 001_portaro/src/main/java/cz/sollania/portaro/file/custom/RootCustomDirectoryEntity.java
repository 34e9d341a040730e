package cz.sollania.portaro.file.custom;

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

/**
 * Row of opac_custom_dirs: the root directory of custom files of a department. A department has at
 * most one, so the department id is the key.
 */
@Entity
@Table(name = "opac_custom_dirs")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RootCustomDirectoryEntity implements Identified<Integer> {

    @Id
    @Column(name = "fk_pujc")
    @NonNull
    @EqualsAndHashCode.Include
    Integer departmentId;

    @Column(name = "fk_fulltext_skupina")
    @NonNull
    Integer directoryId;

    @Override
    public Integer getId() {
        return departmentId;
    }
}
