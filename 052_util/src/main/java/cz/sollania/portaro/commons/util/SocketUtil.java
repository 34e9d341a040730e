package cz.sollania.portaro.commons.util;

import java.net.ServerSocket;

import lombok.SneakyThrows;

public class SocketUtil {

    /**
     * Finds any open port on the local host by binding to port 0
     */
    @SneakyThrows
    public static Integer findRandomOpenPortOnAllLocalInterfaces() {
        // Port 0 lets the OS pick a free port, and the socket closes before returning. Another
        // process may take the port before the caller binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
