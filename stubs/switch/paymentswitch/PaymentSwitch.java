/*
 * STAND-IN for the payment switch, a server these machines can't have. Started in-process on
 * loopback ports by the tests and the README's example; it works from what it is sent.
 *
 * HTTP (HttpClient1), the body being the pipe-separated fields that ActivitySwipe sends:
 *   POST /doPurchase, /doCashPOS  terminal|MID|masked PAN|amount|tip|stan|MMdd|HHmmss|ksn|track|...
 *                                 30 too few fields, 13 an amount that is not positive,
 *                                 14 no six-digit BIN or no track data; else the sale is kept and
 *                                 answered 00|HHmmss|MMdd|RRN|auth code|EMV response|batch number
 *   POST /getSaleTxn              terminal|masked PAN|...: the card's sales not yet voided,
 *                                 1=RRN,auth code,dd/MM/yyyy,HH:mm:ss,amount in 12 digits of paise,tip
 *                                 joined by '|'; none gives 25
 *   POST /doVoid                  terminal|MID|card|amount|date|time|RRN|...: 25 unknown RRN,
 *                                 12 already voided; else 00|HHmmss|MMdd|RRN|auth code|EMV|batch
 * TCP (util.getSessionkey, SocketConection), one message a connection: a 4-character MsgID and
 * text encrypted under the session key issued last is answered with "00|" and that text, encrypted
 * under the key; any other message asks for a key and gets a new random one (32 hex digits).
 */
package paymentswitch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import crypto.AES;
import functions.BasicFunctions;

public class PaymentSwitch {

    private static final String BATCH_NUMBER = "000001";

    private static class Sale {
        String terminal, maskedPan, amount, tip, date, time, rrn, authCode;
        boolean voided;
    }

    private final List<Sale> sales = new ArrayList<Sale>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ServerSocket tcp;
    private volatile String sessionKey;

    public PaymentSwitch() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String method = exchange.getRequestURI().getPath().substring(1);
                byte[] reply = answer(method, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(reply.length == 0 ? 404 : 200, reply.length == 0 ? -1 : reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        http.start();
        tcp = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!tcp.isClosed()) {
                    try (Socket socket = tcp.accept()) {
                        byte[] buffer = new byte[8192];
                        int n = socket.getInputStream().read(buffer);
                        String reply = message(new String(buffer, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim());
                        socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // closed, or the client went away
                    }
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Base URL for the system property switch.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Port for the system property switch.port (switch.ip is 127.0.0.1). */
    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public void stop() throws IOException {
        http.stop(0);
        tcp.close();
    }

    private synchronized String answer(String method, String body) {
        String[] f = body.split("\\|", -1);
        if (method.equals("doPurchase") || method.equals("doCashPOS")) {
            if (f.length < 21)
                return "30";
            BigDecimal amount;
            try {
                amount = new BigDecimal(f[3].trim());
            } catch (NumberFormatException e) {
                return "13";
            }
            if (amount.signum() <= 0)
                return "13";
            if (!f[2].matches("\\d{6}.*") || f[9].trim().isEmpty() || f[9].equals("null"))
                return "14";
            Sale sale = new Sale();
            sale.terminal = f[0];
            sale.maskedPan = f[2];
            sale.amount = String.format("%012d", amount.movePointRight(2).setScale(0, RoundingMode.DOWN).longValue());
            sale.tip = f[4];
            Date now = new Date();
            sale.date = new SimpleDateFormat("dd/MM/yyyy").format(now);
            sale.time = new SimpleDateFormat("HH:mm:ss").format(now);
            sale.rrn = digits(12);
            sale.authCode = digits(6);
            sales.add(sale);
            return approved(sale);
        } else if (method.equals("getSaleTxn")) {
            StringBuilder list = new StringBuilder();
            for (Sale sale : sales)
                if (f.length > 1 && sale.terminal.equals(f[0]) && sale.maskedPan.equals(f[1]) && !sale.voided)
                    list.append(list.length() > 0 ? "|" : "").append("1=").append(sale.rrn).append(',').append(sale.authCode)
                            .append(',').append(sale.date).append(',').append(sale.time).append(',').append(sale.amount)
                            .append(',').append(sale.tip);
            return list.length() > 0 ? list.toString() : "25";
        } else if (method.equals("doVoid")) {
            if (f.length < 7)
                return "30";
            for (Sale sale : sales) {
                if (sale.terminal.equals(f[0]) && sale.rrn.equals(f[6])) {
                    if (sale.voided)
                        return "12";
                    sale.voided = true;
                    return approved(sale);
                }
            }
            return "25";
        }
        return "";
    }

    private String approved(Sale sale) {
        Date now = new Date();
        // EMV response: tag 8A, the authorisation response code "00"
        return "00|" + new SimpleDateFormat("HHmmss").format(now) + "|" + new SimpleDateFormat("MMdd").format(now) + "|"
                + sale.rrn + "|" + sale.authCode + "|8A023030|" + BATCH_NUMBER;
    }

    private String message(String text) {
        String key = sessionKey;
        if (key != null && text.length() > 4) {
            try {
                return AES.encrypt("00|" + AES.decrypt(text.substring(4), key), key);
            } catch (Exception e) {
                // not under the session key: a key request
            }
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        sessionKey = BasicFunctions.byteToHex(b).toUpperCase();
        return sessionKey;
    }

    private String digits(int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++)
            s.append(random.nextInt(10));
        return s.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
