/*
 * Entity for one row of the issues table, holding the issue name and evidence number of an issue
 * exemplar. Both data columns may be empty. The no-args constructor exists only for JPA.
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
 * Row of table issues: the issue data of an exemplar of type issue, keyed by the exemplar id.
 */
@Entity
@Table(name = "issues")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class IssueEntity implements Identified<Integer> {

    /**
     * The key is the exemplar's own id, so each exemplar has at most one issue row.
     * JpaExemplarSaver writes it with the id of the exemplar it has just saved.
     */
    @Id
    @Column(name = "fk_ex")
    @NonNull
    Integer id;

    @Column(name = "nazev_cisla")
    @Nullable
    String issueName;

    /**
     * Nullable like the issue name, so an issue row can carry neither value.
     */
    @Column(name = "evid_cislo")
    @Nullable
    String issueEvidenceNumber;

}
