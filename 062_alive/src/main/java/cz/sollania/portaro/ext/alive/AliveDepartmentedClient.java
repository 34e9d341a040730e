/*
 * Declares the two Alive calls, verification and receipt transaction. Each call takes the
 * department it is made for, and that department selects the connection settings.
 */
package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.alive.datatypes.AliveTransactionRequest;
import cz.sollania.portaro.ext.alive.datatypes.AliveTransactionResponse;
import cz.sollania.portaro.ext.alive.datatypes.AliveVerifyRequest;
import cz.sollania.portaro.ext.alive.datatypes.AliveVerifyResponse;

public interface AliveDepartmentedClient {

    AliveVerifyResponse verify(Department ctx, AliveVerifyRequest request);

    AliveTransactionResponse transaction(Department ctx, AliveTransactionRequest request);

}
