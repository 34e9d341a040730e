/*
 * SmsSender for setups without SMS support, where every send call throws
 * UnsupportedOperationException and stores nothing.
 */
package cz.sollania.portaro.sms;

public class UnsupportingSmsSender implements SmsSender {
    @Override
    public void send(SmsSenderCommand smsSenderCommand) {
        throw new UnsupportedOperationException("Odesílání SMS zpráv není z eVerbisu podporováno");
    }
}
