/*
 * Two-valued enum for the kind of a ticket, MVS or EDD, held by each ZiskejTicket.
 */
package cz.sollania.portaro.ext.ziskej.model;

public enum TicketType {

    MVS,

    EDD

}
