/*
 * Mutable bean for a request to an external e-lending service, filled through setters. Its items
 * default to an empty immutable list.
 */
package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Pozadavek na e-vypujcku u externi sluzby.
 */
@Getter
@Setter
@NoArgsConstructor
public class ExternalLendingRequest implements NotAnonymousLoanRequest {

    private Integer externalLoanRecordId;

    private User requester;

    private List<LoanRequestItem> items = List.of();
}
