/*
 * JPA entity mapping one row of def_ctenkat_bud to a UUID id, a category code and a department id.
 * The links are plain column values, not entity references, so loading a row loads neither the
 * category nor the department. Fields have getters only, equality uses the id, and the protected
 * no-argument constructor is there for JPA.
 */
package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Row of def_ctenkat_bud: a reader category offered in a department.
 */
@Entity
@Table(name = "def_ctenkat_bud")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ReaderCategoryDepartmentRelationEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    UUID id;

    @Column(name = "fk_ctenkat")
    @NonNull
    String readerCategoryId;

    @Column(name = "fk_pujc")
    @NonNull
    Integer departmentId;
}
