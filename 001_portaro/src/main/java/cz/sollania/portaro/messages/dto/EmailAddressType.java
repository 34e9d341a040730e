/*
 * Role of an address within an e-mail sending.
 */
package cz.sollania.portaro.messages.dto;

public enum EmailAddressType {
    SENDER,
    RECIPIENT
}
