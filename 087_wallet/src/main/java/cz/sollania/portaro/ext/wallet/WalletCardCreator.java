/*
 * Common contract of the wallet card creators, each producing its own result type, plus their
 * shared dd.MM.yyyy date format.
 */
package cz.sollania.portaro.ext.wallet;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.time.format.DateTimeFormatter;

public interface WalletCardCreator<T> {

    DateTimeFormatter LOCAL_DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    T generateWalletCard(Person person, Department ctx) throws Exception;
}
