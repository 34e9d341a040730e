package cz.sollania.portaro.sip2.server;

public interface Sip2Server {

  /**
   * Configures the server and starts it.
   */
  void configureAndRun();

  /**
   * Stops a server started by configureAndRun.
   */
  void stop();
}
