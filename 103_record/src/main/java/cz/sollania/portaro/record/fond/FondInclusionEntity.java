/*
 * JPA mapping of fond_inclusion rows. Each row links a fond to a fond it includes by their integer
 * ids, under its own UUID key.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * JPA radek tabulky fond_inclusion: fond zahrnuje jiny fond.
 */
@Entity
@Table(name = "fond_inclusion")
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"id", "fondId", "includedFondId"}))
@EqualsAndHashCode(of = "id")
public class FondInclusionEntity implements Identified<UUID> {

    // Equality and hash use only this id, so two rows linking the same pair of fonds under
    // different ids are not equal.
    @Id
    @Column(name = "id")
    @NonNull
    UUID id;

    // The fond ids are plain columns, not associations. @ConstructorProperties names the
    // constructor's parameters in the order id, fondId, includedFondId.
    @Column(name = "fond_id")
    @NonNull
    Integer fondId;

    @Column(name = "included_fond_id")
    @NonNull
    Integer includedFondId;

}
