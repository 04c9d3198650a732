// Stand-in for the app's fuel-price web service, for local runs and tests: one station of the data file.
package fuelserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A station as read from the data file (see tankstellen.csv for the columns). */
record Station(int id, String name, String kennung, String strasse, String plz, String ort,
        double lat, double lng, Map<String, Double> prices, LocalTime opens, LocalTime closes,
        boolean offer, boolean shop) {

    /** Fuel types as the app sends them (ESpritArt names). */
    static final List<String> SORTEN = List.of("E5", "E10", "DIESEL");

    /** Earth radius in km, the one the app uses for its own distances. */
    private static final double EARTH_RADIUS_KM = 6378.1;

    /** Brand label per brand key; brands without a label (DEFAULT) have no logo. */
    static final Map<String, String> LABELS = Map.ofEntries(
            Map.entry("ARAL", "Aral"), Map.entry("SHELL", "Shell"), Map.entry("ESSO", "Esso"),
            Map.entry("TOTAL", "Total"), Map.entry("AVIA", "Avia"), Map.entry("JET", "Jet"),
            Map.entry("RAIFFEISEN", "Raiffeisen"), Map.entry("ORLEN_STAR", "Star"),
            Map.entry("ENI_AGIP", "Agip"), Map.entry("HEM", "HEM"), Map.entry("TAMOIL_HEM", "HEM"),
            Map.entry("OMV", "OMV"), Map.entry("BFT", "BFT"));

    /** Brand label, or null for a station without brand. */
    String label() {
        return LABELS.get(kennung);
    }

    /** Price of the fuel type, or null when the station has none. */
    Double price(String sorte) {
        return prices.get(sorte);
    }

    /** True when the station is open at the given time (same rule as the app). */
    boolean isOpen(LocalTime now) {
        return opens != null && !now.isBefore(opens) && now.isBefore(closes);
    }

    /** Distance in km to the given point. */
    double distanceKm(double toLat, double toLng) {
        double dLat = Math.toRadians(toLat - lat);
        double dLng = Math.toRadians(toLng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(toLat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /** Reads all stations of the data file. */
    static List<Station> load(Path file) throws IOException {
        List<Station> stations = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#") || line.startsWith("id;")) {
                continue;
            }
            String[] f = line.split(";", -1);
            Map<String, Double> prices = new LinkedHashMap<>();
            for (int i = 0; i < SORTEN.size(); i++) {
                if (!f[8 + i].isEmpty()) {
                    prices.put(SORTEN.get(i), Double.valueOf(f[8 + i]));
                }
            }
            LocalTime opens = null;
            LocalTime closes = null;
            if (!f[11].isEmpty()) {
                String[] hours = f[11].split("-");
                opens = LocalTime.parse(hours[0]);
                // The app compares whole minutes, so 23:59:59 keeps the station open until midnight.
                closes = hours[1].equals("24:00") ? LocalTime.of(23, 59, 59) : LocalTime.parse(hours[1]);
            }
            stations.add(new Station(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4], f[5],
                    Double.parseDouble(f[6]), Double.parseDouble(f[7]), prices, opens, closes,
                    f[12].equals("1"), f[13].equals("1")));
        }
        return stations;
    }
}
