/*
 * Contract for sending one SMS described by an SmsSenderCommand.
 */
package cz.sollania.portaro.sms;

public interface SmsSender {
    void send(SmsSenderCommand smsSenderCommand);
}
