package cz.sollania.portaro.exemplar.delete;

import cz.sollania.portaro.exemplar.Exemplar;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Exemplars to delete with the confirmations the user gave (deleting despite a not deletable
 * status or existing loans, exchange sets or supplied issues history).
 */
@Value
public class ExemplarsDeletionRequest {

    @NotEmpty
    List<Exemplar> exemplars;

    @Nullable
    Boolean ignoreNotDeletableExemplarStatus;

    @Nullable
    Boolean ignoreExistingLoansHistory;

    @Nullable
    Boolean ignoreExistingExchangeSetsHistory;

    @Nullable
    Boolean ignoreExistingSuppliedIssuesHistory;

}
