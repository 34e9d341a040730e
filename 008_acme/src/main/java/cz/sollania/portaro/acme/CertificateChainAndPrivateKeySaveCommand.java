package cz.sollania.portaro.acme;

import cz.sollania.portaro.department.Department;

import lombok.NonNull;

/**
 * Command to save certificate chain and private key for the given department
 */
public record CertificateChainAndPrivateKeySaveCommand(
    @NonNull CertificateChainAndPrivateKey chainAndPrivateKey,
    @NonNull Department ctx
) {}
