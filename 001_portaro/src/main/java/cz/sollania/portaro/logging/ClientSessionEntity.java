/*
 * JPA entity mapped to table opac_log_sessions, the persisted form of a client session. Unlike
 * ClientSession, it stores the IP as a String and the department as an integer id, and it adds a
 * login time and a user id.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@Entity
@Table(name = "opac_log_sessions")
@AllArgsConstructor
@EqualsAndHashCode(of = {"id"})
public class ClientSessionEntity implements Identified<String> {
    @Id
    @Column(name = "id_session")
    @NonNull
    @Getter
    private String id;
    @Column(name = "cas_vytvoreni")
    @NonNull
    @Getter
    private Instant creationDate;
    @Column(name = "cas_skonceni")
    @Nullable
    @Getter
    private Instant endDate;
    // Nullable login time that has no counterpart in ClientSession.
    @Column(name = "cas_prihlaseni")
    @Nullable
    @Getter
    private Instant loginDate;
    @Column(name = "ip_adresa")
    @NonNull
    @Getter
    private String ipAdress;
    @Column(name = "je_bot")
    @NonNull
    @Getter
    private Boolean bot;
    @Column(name = "user_agent")
    @NonNull
    @Getter
    private String userAgent;
    @Column(name = "uvnitr_knihovny")
    @NonNull
    @Getter
    private Boolean internalAccess;
    // Nullable user foreign key that ClientSession does not carry.
    @Column(name = "fk_uziv")
    @Getter
    @Nullable
    private Integer userId;
    // The department is stored by id only, whereas ClientSession holds the full Department object.
    @Column(name = "fk_pujc")
    @NonNull
    @Getter
    private Integer currentDepartmentId;

    // JPA requires a no-argument constructor to instantiate entities; it is protected so that
    // application code uses the all-args constructor.
    protected ClientSessionEntity() {
    }

}
