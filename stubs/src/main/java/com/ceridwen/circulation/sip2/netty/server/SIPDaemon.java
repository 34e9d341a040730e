package com.ceridwen.circulation.sip2.netty.server;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import com.ceridwen.circulation.sip2.messages.BlockPatron;
import com.ceridwen.circulation.sip2.messages.CheckIn;
import com.ceridwen.circulation.sip2.messages.CheckOut;
import com.ceridwen.circulation.sip2.messages.EndPatronSession;
import com.ceridwen.circulation.sip2.messages.FeePaid;
import com.ceridwen.circulation.sip2.messages.Hold;
import com.ceridwen.circulation.sip2.messages.ItemInformation;
import com.ceridwen.circulation.sip2.messages.ItemStatusUpdate;
import com.ceridwen.circulation.sip2.messages.Login;
import com.ceridwen.circulation.sip2.messages.Message;
import com.ceridwen.circulation.sip2.messages.PatronEnable;
import com.ceridwen.circulation.sip2.messages.PatronInformation;
import com.ceridwen.circulation.sip2.messages.PatronStatusRequest;
import com.ceridwen.circulation.sip2.messages.Renew;
import com.ceridwen.circulation.sip2.messages.RenewAll;
import com.ceridwen.circulation.sip2.messages.SCStatus;
import com.ceridwen.circulation.sip2.netty.server.driver.Driver;
import com.ceridwen.circulation.sip2.netty.server.driver.DriverFactory;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.*;

import cz.sollania.portaro.logging.TraceIdRepository;
import cz.sollania.portaro.sip2.Sip2ChecksumableMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

/**
 * The SIP2 server: a TCP listener, a thread per connection, messages ending with a carriage return.
 * Each connection gets its own driver from the factory. A message carrying error detection (AY/AZ)
 * is answered with the same sequence number and a checksum; a wrong checksum (when checksums are
 * checked strictly) or an unreadable message is answered "96" (please resend), and "97" repeats the
 * last answer.
 */
@Slf4j
public class SIPDaemon {

    private static final Pattern SEQUENCE = Pattern.compile("AY(\\d)$");

    private final String name;
    private final String host;
    private final int port;
    private final DriverFactory driverFactory;
    private final boolean strictChecksumChecking;
    private final TraceIdRepository traceIdRepository;
    private ServerSocket serverSocket;

    public SIPDaemon(String name, String host, int port, DriverFactory driverFactory, boolean strictChecksumChecking, TraceIdRepository traceIdRepository) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.driverFactory = driverFactory;
        this.strictChecksumChecking = strictChecksumChecking;
        this.traceIdRepository = traceIdRepository;
    }

    /** The upstream library's constructor: without a trace id repository (the driver keeps its own trace ids). */
    public SIPDaemon(String name, String host, int port, DriverFactory driverFactory, boolean strictChecksumChecking) {
        this(name, host, port, driverFactory, strictChecksumChecking, null);
    }

    /**
     * This stub listens with a plain ServerSocket and serves each connection on its own blocking
     * daemon thread, unlike the library, whose server of this package runs its connections on
     * Netty.
     */
    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(host, port));
        Thread acceptor = new Thread(this::accept, name + "-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
        log.info("SIP2 server {} listens on {}:{}", name, host, port);
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            log.warn("SIP2 server {} cannot be closed", name, e);
        }
    }

    private void accept() {
        ServerSocket listening = serverSocket;
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                Thread connection = new Thread(() -> serve(socket), name + "-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                if (!listening.isClosed()) {
                    log.warn("SIP2 server {} cannot accept a connection", name, e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        Charset charset = Charset.forName(System.getProperty("com.ceridwen.circulation.sip2.charset", "UTF-8"));
        Driver driver = driverFactory.getDriver();
        String lastResponse = null;
        try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            String request;
            while ((request = readMessage(in, charset)) != null) {
                if (request.isEmpty()) {
                    continue;
                }
                String response = request.startsWith("97") && lastResponse != null ? lastResponse : answer(driver, request);
                lastResponse = response;
                out.write((response + "\r").getBytes(charset));
                out.flush();
            }
        } catch (IOException e) {
            log.debug("SIP2 connection closed", e);
        }
    }

    private String answer(Driver driver, String request) {
        Sip2ChecksumableMessage checksumable = Sip2ChecksumableMessage.of(request);
        boolean errorDetection = checksumable.declaredChecksum().isPresent();
        if (errorDetection && strictChecksumChecking && !checksumable.isDeclaredSameAsComputed()) {
            log.warn("SIP2 message with a wrong checksum: {}", request);
            return Sip2ChecksumableMessage.appendChecksum("96");
        }
        Matcher sequence = SEQUENCE.matcher(checksumable.body());
        String body = sequence.find() ? checksumable.body().substring(0, sequence.start()) : checksumable.body();
        if (traceIdRepository != null) {
            traceIdRepository.create();
        }
        try {
            Message response = dispatch(driver, Message.decode(body));
            if (response == null) {
                return errorDetection ? Sip2ChecksumableMessage.appendChecksum("96") : "96";
            }
            String text = response.encode();
            if (!errorDetection) {
                return text;
            }
            return Sip2ChecksumableMessage.appendChecksum(text + (sequence.find(0) ? "AY" + sequence.group(1) : ""));
        } catch (Exception e) {
            log.warn("SIP2 message cannot be answered: {}", request, e);
            return errorDetection ? Sip2ChecksumableMessage.appendChecksum("96") : "96";
        } finally {
            if (traceIdRepository != null) {
                traceIdRepository.clear();
            }
        }
    }

    private static Message dispatch(Driver driver, Message request) {
        return switch (request) {
            case SCStatus m -> driver.status(m);
            case Login m when driver instanceof LoginOperation op -> op.login(m);
            case PatronStatusRequest m when driver instanceof PatronStatusOperation op -> op.patronStatus(m);
            case PatronInformation m when driver instanceof PatronInformationOperation op -> op.patronInformation(m);
            case ItemInformation m when driver instanceof ItemInformationOperation op -> op.itemInformation(m);
            case CheckOut m when driver instanceof CheckOutOperation op -> op.checkOut(m);
            case CheckIn m when driver instanceof CheckInOperation op -> op.checkIn(m);
            case EndPatronSession m when driver instanceof EndPatronSessionOperation op -> op.endPatronSession(m);
            case FeePaid m when driver instanceof FeePaidOperation op -> op.feePaid(m);
            case Hold m when driver instanceof HoldOperation op -> op.hold(m);
            case ItemStatusUpdate m when driver instanceof ItemStatusUpdateOperation op -> op.itemStatusUpdate(m);
            case PatronEnable m when driver instanceof PatronEnableOperation op -> op.patronEnable(m);
            case Renew m when driver instanceof RenewOperation op -> op.renew(m);
            case RenewAll m when driver instanceof RenewAllOperation op -> op.renewAll(m);
            case BlockPatron m when driver instanceof BlockPatronOperation op -> op.blockPatron(m);
            default -> null;
        };
    }

    /**
     * One message up to its carriage return (a line feed after it is skipped); null at the end.
     */
    private static String readMessage(InputStream in, Charset charset) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\r') {
                return buffer.toString(charset);
            }
            if (b != '\n') {
                buffer.write(b);
            }
        }
        return buffer.size() > 0 ? buffer.toString(charset) : null;
    }

}
