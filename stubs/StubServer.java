// Stand-in for the Distance Matrix API, the SOAP rates service and the rating mail service, on localhost:8089.
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class StubServer {
    private static HttpServer server;

    public static synchronized void main(String[] args) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
            server.createContext("/maps/api/distancematrix/json", StubServer::distanceMatrix);
            server.createContext("/soap", StubServer::rates);
            server.createContext("/rate-driver", StubServer::rateDriver);
            server.start();
        }
    }

    /** The great-circle distance in meters. */
    private static void distanceMatrix(HttpExchange exchange) throws IOException {
        String answer = "{\"rows\":[],\"status\":\"INVALID_REQUEST\"}";
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String[] from = query.get("origins").split(",");
            String[] to = query.get("destinations").split(",");
            double lat1 = Math.toRadians(Double.parseDouble(from[0]));
            double lat2 = Math.toRadians(Double.parseDouble(to[0]));
            // Gives the straight great-circle distance between the two points, unlike the Distance
            // Matrix API, which measures the driving route. Only one origin and one destination
            // are read, parameters such as units are ignored, and the text is always in km.
            double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(Math.toRadians(Double.parseDouble(to[1]) - Double.parseDouble(from[1])));
            double meters = 6371000.0 * Math.acos(Math.min(cos, 1));
            answer = "{\"destination_addresses\":[],\"origin_addresses\":[],\"rows\":[{\"elements\":[{\"distance\":{\"text\":\"" + Math.round(meters / 100) / 10.0
                    + " km\",\"value\":" + meters + "},\"status\":\"OK\"}]}],\"status\":\"OK\"}";
        } catch (RuntimeException unreadable) {
        }
        send(exchange, answer);
    }

    /** The rows of the rates table whose columns equal every field sent. */
    private static void rates(HttpExchange exchange) throws IOException {
        Map<String, String> sent = new HashMap<>();
        Matcher field = Pattern.compile("<(\\w+)>([^<]*)</").matcher(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        while (field.find()) {
            sent.put(field.group(1).toLowerCase(), field.group(2));
        }
        String answer = "<Envelope><Body><GetRatesResponse>";
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("rates", "stubs/rates.csv")));
        String[] names = lines.get(0).replace("_", "").split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] columns = line.split(",", -1);
            boolean match = true;
            for (int i = 0; i < 4; i++) {
                match &= sent.getOrDefault(names[i], columns[i]).equals(columns[i]);
            }
            answer += match ? "<Rate><VehTypeCode>" + columns[4] + "</VehTypeCode><Total>" + columns[5] + "</Total></Rate>" : "";
        }
        send(exchange, answer + "</GetRatesResponse></Body></Envelope>");
    }

    private static void rateDriver(HttpExchange exchange) throws IOException {
        Map<String, String> mail = form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        System.out.println("Mail: " + mail.get("subject") + "\n" + mail.get("body"));
        send(exchange, "OK");
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded.split("&")) {
            values.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        return values;
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        exchange.sendResponseHeaders(200, 0);
        exchange.getResponseBody().write(body.getBytes("UTF-8"));
        exchange.close();
    }
}
