/*
 * Maps an SDI sending to a row of opac_sdi_sendings. Its record ids are stored as one comma-joined
 * string.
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

/**
 * Row of opac_sdi_sendings (SdiSending, record ids joined by commas). The id comes from sequence
 * opac_sdi_sendings_id_opac_sdi_sending_seq before saving.
 */
@Entity
@Table(name = "opac_sdi_sendings")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SdiSendingEntity implements Identified<Integer> {

    /**
     * The only field used by equals and hashCode.
     */
    @Id
    @Column(name = "id_opac_sdi_sending")
    @NonNull
    @EqualsAndHashCode.Include
    Integer id;

    /**
     * The id_opac_sdi of the request that was sent.
     */
    @Column(name = "fk_opac_sdi")
    @NonNull
    Integer sdiRequestId;

    /**
     * SdiService uses the newest of these dates as the lower bound for the request's next record
     * lookup.
     */
    @Column(name = "cas_odeslani")
    @NonNull
    Instant date;

    /**
     * Built by String.join(",") and read back by SdiSendingFromEntityConverter.splitRecordIds.
     */
    @Column(name = "zaznamy")
    @NonNull
    String recordIds;
}
