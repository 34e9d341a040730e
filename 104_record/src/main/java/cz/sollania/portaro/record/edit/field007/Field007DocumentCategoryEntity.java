/*
 * JPA entity for one row of the def_typdok007 table, holding a document category code, its
 * description and a sort order. Fields are exposed through Lombok getters, and equality depends
 * only on the UUID id.
 */
package cz.sollania.portaro.record.edit.field007;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Ordered;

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
@Table(name = "def_typdok007")
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@RequiredArgsConstructor(onConstructor = @__({@ConstructorProperties({"code", "order", "description", "id"})}))
@NoArgsConstructor(access = AccessLevel.PROTECTED) // pro Hibernate
@Getter
public class Field007DocumentCategoryEntity implements Serializable, Ordered, Identified<UUID> {

    @Column(name = "kod")
    @NonNull
    private String code;

    @Column(name = "poradi")
    @NonNull
    private Integer order;

    @Column(name = "popis")
    @NonNull
    private String description;

    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    private UUID id;

}
