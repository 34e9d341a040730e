package cz.sollania.portaro.acme;

import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.Value;

/**
 * Represents save request for certificate chain and private key.
 *
 * @see CertificateChainAndPrivateKey
 */
@Value
public class CertificateChainAndPrivateKeySaveRequest {
    @NonNull
    CertificateChainAndPrivateKey chainAndPrivateKey;

    @NonNull
    Department department;
}
