/*
 * JPA mapping of the access-type code table, one row per type with its id and name; FileConfig
 * turns each row into a FileAccessType value. The protected no-argument constructor is for JPA.
 */
package cz.sollania.portaro.file;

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

/**
 * Row of table def_fulltext_pristup (access types of file directories).
 */
@Entity
@Table(name = "def_fulltext_pristup")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class FileAccessTypeEntity implements Identified<Integer> {

    @Id
    @Column(name = "id_fulltext_pristup")
    @NonNull
    Integer id;

    @Column(name = "nazev")
    @NonNull
    String name;

}
