// Stand-in for the Google Places nearby search (an outside service): https on 127.0.0.1:443 with
// the self-signed key in stubs/server/places.jks, which the stand-in backend's https also uses. It answers with the places of the seed data that
// lie within the radius of the given point and have one of the given types.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class PlacesSearch {

    private static final char[] PASSWORD = "standin".toCharArray();

    /** The TLS context of the self-signed key, for the Places search and the backend's https. */
    static SSLContext ssl() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream("stubs/server/places.jks");
            keyStore.load(in, PASSWORD);
            in.close();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    static void start(final StandInServer server) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        https.createContext("/maps/api/place/nearbysearch/json", exchange -> {
            byte[] answer;
            try {
                synchronized (server) {
                    answer = search(server.data, query(exchange)).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException | RuntimeException e) {
                answer = ("{\"status\":\"INVALID_REQUEST\",\"results\":[]}").getBytes(StandardCharsets.UTF_8);
            }
            StandInServer.send(exchange, 200, "application/json", answer);
        });
        https.start();
    }

    static JSONObject search(JSONObject data, Map<String, String> query) throws JSONException {
        JSONArray results = new JSONArray();
        // A wrong key gets REQUEST_DENIED here with no error_message field, while the public
        // service adds one to such answers.
        if (!data.getString("places_key").equals(query.get("key"))) {
            return new JSONObject().put("status", "REQUEST_DENIED").put("results", results);
        }
        String[] point = query.get("location").split(",");
        double lat = Double.parseDouble(point[0]);
        double lng = Double.parseDouble(point[1]);
        // Any radius is accepted here, while the public service allows at most 50,000 metres.
        double radius = Double.parseDouble(query.get("radius"));
        List<String> types = Arrays.asList(query.containsKey("types") ? query.get("types").split("\\|") : new String[0]);
        JSONArray places = data.getJSONArray("places");
        // Matching places come back in seed order and all at once, with no next_page_token, while
        // the public search ranks by prominence by default and pages at 20 results.
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
            if (distance(lat, lng, location.getDouble("lat"), location.getDouble("lng")) > radius) {
                continue;
            }
            JSONArray placeTypes = place.getJSONArray("types");
            for (int t = 0; t < placeTypes.length(); t++) {
                if (types.isEmpty() || types.contains(placeTypes.getString(t))) {
                    results.put(place);
                    break;
                }
            }
        }
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
