package cz.sollania.portaro.payment;

import cz.sollania.portaro.user.BasicUser;

import java.util.List;

/**
 * Loads the transactions of users.
 */
public interface TransactionLoader {

    List<Transaction> getAll(BasicUser owner);
}
