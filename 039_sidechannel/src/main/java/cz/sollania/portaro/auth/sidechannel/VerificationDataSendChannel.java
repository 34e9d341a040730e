/*
 * Lists the channels that senders report as having carried verification data.
 */
package cz.sollania.portaro.auth.sidechannel;

public enum VerificationDataSendChannel {

    EMAIL, SMS, MEMORY, LOG;

}
