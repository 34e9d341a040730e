/*
 * Maps the vazba row that AppserverExemplarSaver writes for binding exemplars, for reading through
 * JPA; it has getters only and a protected no-argument constructor.
 */
package cz.sollania.portaro.exemplar.edit;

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
 * Row of table vazba: the bundled volume of an exemplar of type binding, keyed by the exemplar id.
 */
@Entity
@Table(name = "vazba")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class BindingEntity implements Identified<Integer> {

    /**
     * The exemplar id is the primary key, so an exemplar has at most one vazba row.
     */
    @Id
    @Column(name = "fk_ex")
    @NonNull
    Integer id;

    @Column(name = "volume")
    @Nullable
    String bundledVolumeNumber;

    @Column(name = "rok_vol")
    @Nullable
    String bundledVolumeYear;

    @Column(name = "rozm_cisel")
    @Nullable
    String bundledVolumeIssueRange;

}
