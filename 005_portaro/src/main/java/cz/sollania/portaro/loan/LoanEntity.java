/*
 * JPA entity mapping one vypuc2 row to fields; the state stays the raw cis_reze integer, left for
 * LoanState to interpret. Lombok puts null checks for the @NonNull fields in the all-args
 * constructor and the setters. The protected no-args constructor with force = true leaves them
 * null, which JPA needs in order to create instances.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of table vypuc2 (active loan or reservation); state is vypuc2.cis_reze (see LoanState).
 */
@Entity
@Table(name = "vypuc2")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
@Setter
public class LoanEntity implements Identified<Integer> {

    @Id
    @Column(name = "id_vypuc")
    @NonNull
    Integer id;

    /**
     * Nullable here, so code reading it must handle rows without a record.
     */
    @Column(name = "record_id")
    @Nullable
    UUID recordId;

    @Column(name = "fk_ex")
    @Nullable
    Integer exemplarId;

    @Column(name = "fk_uziv_cten")
    @NonNull
    Integer readerId;

    @Column(name = "fk_pujc")
    @NonNull
    Integer departmentId;

    /**
     * Raw cis_reze number, not a LoanState value.
     */
    @Column(name = "cis_reze")
    @NonNull
    Integer state;

    @Column(name = "dat_vyp")
    @Nullable
    Instant lendDate;

    /**
     * Mapped from dat_prol into a field called endDate.
     */
    @Column(name = "dat_prol")
    @Nullable
    Instant endDate;

    @Column(name = "fk_pujc_zmena")
    @Nullable
    Integer lastChangeDepartmentId;

    /**
     * A non-null value marks the loan as returned.
     */
    @Column(name = "dat_vr")
    @Nullable
    Instant returnDate;

}
