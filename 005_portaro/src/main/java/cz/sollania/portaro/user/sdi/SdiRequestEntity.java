/*
 * Maps an SDI request to a row of opac_sdi, keeping the user, department and periodicity as plain
 * ids. The two SdiRequest converters translate between this form and SdiRequest.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of opac_sdi (SdiRequest with user and department as ids). The id comes from sequence
 * opac_sdi_id_opac_sdi_seq before saving.
 */
@Entity
@Table(name = "opac_sdi")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SdiRequestEntity implements Identified<Integer> {

    /**
     * The only field used by equals and hashCode, so two rows with the same id are equal whatever
     * their other values.
     */
    @Id
    @Column(name = "id_opac_sdi")
    @NonNull
    @EqualsAndHashCode.Include
    Integer id;

    @Column(name = "nazev")
    @NonNull
    String name;

    @Column(name = "fk_uziv")
    @NonNull
    Integer userId;

    @Column(name = "fk_pujc")
    @NonNull
    Integer departmentId;

    @Column(name = "dotaz")
    @NonNull
    String query;

    /**
     * The id of a Periodicity codebook entry, resolved through Periodicity.CODEBOOK when read
     * back.
     */
    @Column(name = "periodicita")
    @NonNull
    Integer periodicityId;

    @Column(name = "cas_vyt")
    @NonNull
    Instant createDate;

    /**
     * Null when the request has no end.
     */
    @Column(name = "cas_ukonceni")
    @Nullable
    Instant terminationDate;

    @Column(name = "je_aktiv")
    @NonNull
    Boolean active;

    /**
     * Read by SdiRequestDeleter, which refuses to end a request whose flag is false.
     */
    @Column(name = "lze_smazat")
    @NonNull
    Boolean deletable;
}
