package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.ext.alive.datatypes.AliveTransactionRequest;
import cz.sollania.portaro.ext.alive.datatypes.AliveTransactionResponse;
import cz.sollania.portaro.ext.alive.datatypes.AliveVerifyRequest;
import cz.sollania.portaro.ext.alive.datatypes.AliveVerifyResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * The url is a placeholder; the real base address is set per department by an interceptor.
 */
@FeignClient(value = "alive-verify", url = "https://thisWillBeReplacedWithInterceptor")
public interface AliveClient {

    /**
     * Sends a verification request to the Alive service.
     *
     * @param request the verification request payload
     * @return the verification response from the Alive service
     */
    @PostMapping(path = "/verifications")
    AliveVerifyResponse verify(AliveVerifyRequest request);

    /**
     * Sends a transaction request to the Alive service.
     *
     * @param request the transaction request payload
     * @return the transaction response from the Alive service
     */
    @PostMapping(path = "/receipts")
    AliveTransactionResponse transaction(AliveTransactionRequest request);
}
