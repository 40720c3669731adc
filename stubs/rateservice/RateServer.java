// Stand-in for the online exchange rate service, which can't be had here. A small HTTP server on
// 127.0.0.1: it reads the pairs "USDXXX" that the request's query names and answers, in the XML
// form that ExchangeRateDatabase.readFeed reads, the rate of each pair that its rates file lists.
// The rates file has one "CODE RATE" line per currency (units per USD), e.g. "EUR 0.5"; it is read
// at each request. The app keeps its URL: the JVM settings http.proxyHost=127.0.0.1 and
// http.proxyPort=<port> send its request here.
package rateservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RateServer {
    private static final Pattern PAIR = Pattern.compile("\"USD([A-Z]{3})\"");

    /** Usage: RateServer PORT RATES_FILE */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Rate service stand-in listening on 127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port, final Path ratesFile) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, ratesFile));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path ratesFile) throws IOException {
        System.out.println("Rate service stand-in: " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI());
        Map<String, String> rates = new HashMap<>();
        for (String line : Files.readAllLines(ratesFile)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2) {
                rates.put(fields[0], fields[1]);
            }
        }
        String query = exchange.getRequestURI().getQuery();
        StringBuilder xml = new StringBuilder(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query><results>\n");
        Matcher matcher = PAIR.matcher(query == null ? "" : query);
        while (matcher.find()) {
            String currency = matcher.group(1);
            if (rates.containsKey(currency)) {
                xml.append("<rate id=\"USD").append(currency).append("\"><Name>USD/")
                        .append(currency).append("</Name><Rate>").append(rates.get(currency))
                        .append("</Rate></rate>\n");
            }
        }
        xml.append("</results></query>\n");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
