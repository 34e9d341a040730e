/*
 * JPA entity for one row of the def_kody007 table, holding a code, its description and whether it
 * is the default. The code belongs to a document category code and a position. Its fields are
 * read-only through Lombok getters, and equality depends only on the UUID id.
 */
package cz.sollania.portaro.record.edit.field007;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Entity
@Table(name = "def_kody007")
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@RequiredArgsConstructor(onConstructor = @__({@ConstructorProperties({"id", "documentCategoryCode", "position", "code", "description", "isDefaultValue"})}))
@NoArgsConstructor(access = AccessLevel.PROTECTED) // pro Hibernate
@Getter
public class Field007CodeEntity implements Serializable, Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    private UUID id;

    @Column(name = "typdok")
    @NonNull
    private String documentCategoryCode;

    @Column(name = "pozice")
    @NonNull
    private Integer position;

    @Column(name = "kod")
    @NonNull
    private String code;

    @Column(name = "popis")
    @NonNull
    private String description;

    @Column(name = "je_default")
    @NonNull
    private Boolean isDefaultValue;

}
