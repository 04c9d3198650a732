// Stand-in for the app's fuel-price web service, for local runs and tests: the HTML pages.
package fuelserver;

import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The pages the app shows in its WebViews, built from the stations and the query. */
class Pages {

    /** How many nearby stations the start page lists. */
    private static final int START_COUNT = 5;
    /** Radius in km for the start page and the ads. */
    private static final double NEAR_KM = 10;

    private final FuelPriceServer server;

    Pages(FuelPriceServer server) {
        this.server = server;
    }

    /** The page for the file name (start.php, tankstelle_details.php, feedback.php, ads.php). */
    String render(String name, Map<String, String> query, boolean post) {
        Double lat = FuelPriceServer.number(query.get("lat"));
        Double lng = FuelPriceServer.number(query.get("lng"));
        String sorte = FuelPriceServer.sorte(query.get("sorte"));
        List<Station> asked = server.byIds(query.get("id"));
        Station station = asked.isEmpty() ? null : asked.get(0);
        switch (name) {
            case "start.php":
                return start(lat, lng, sorte, server.byIds(query.get("fav_ids")));
            case "tankstelle_details.php":
                return station == null ? page("Tankstelle", "<p>Tankstelle nicht gefunden</p>")
                        : details(station, sorte, query.get("entfernung"));
            case "feedback.php":
                return station == null ? page("Feedback", "<p>Tankstelle nicht gefunden</p>")
                        : feedback(station, sorte, query.get("ses_id"), post);
            default:
                return ads(lat, lng, station);
        }
    }

    private String start(Double lat, Double lng, String sorte, List<Station> favourites) {
        StringBuilder body = new StringBuilder();
        body.append("<h3>In Ihrer Nähe").append(sorte != null ? " (" + sorte + ")" : "").append("</h3>");
        if (lat == null || lng == null) {
            body.append("<p>Kein Standort bekannt</p>");
        } else {
            List<Station> near = server.near(lat, lng, NEAR_KM);
            body.append(list(near.subList(0, Math.min(START_COUNT, near.size())), sorte, lat, lng));
        }
        body.append("<h3>Favoriten</h3>").append(list(favourites, sorte, lat, lng));
        return page("Start", body.toString());
    }

    private String details(Station station, String sorte, String entfernung) {
        StringBuilder body = new StringBuilder();
        body.append("<h3>").append(esc(station.name()));
        if (station.label() != null) {
            body.append(" (").append(esc(station.label())).append(")");
        }
        body.append("</h3><p>").append(esc(station.strasse())).append("<br>")
                .append(esc(station.plz())).append(" ").append(esc(station.ort())).append("</p>");
        if (entfernung != null && !entfernung.equals("null")) {
            body.append("<p>Entfernung: ").append(esc(entfernung)).append("</p>");
        }
        body.append("<table>");
        for (String each : Station.SORTEN) {
            String cell = each.equals(sorte) ? "<b>" + each + "</b>" : each;
            body.append("<tr><td>").append(cell).append("</td><td>").append(price(station.price(each)))
                    .append("</td></tr>");
        }
        body.append("</table><p>").append(hours(station)).append("</p>");
        if (station.offer()) {
            body.append("<p>Sonderangebot</p>");
        }
        if (station.shop()) {
            body.append("<p>Shop</p>");
        }
        return page(station.name(), body.toString());
    }

    private String feedback(Station station, String sorte, String sessionId, boolean post) {
        if (post) {
            return page("Feedback", "<p>Danke für Ihre Meldung zu " + esc(station.name()) + ".</p>");
        }
        String action = "feedback.php?ses_id=" + esc(sessionId) + "&amp;id=" + station.id();
        StringBuilder body = new StringBuilder();
        body.append("<h3>Preis melden: ").append(esc(station.name())).append("</h3>")
                .append("<p>").append(esc(station.strasse())).append(", ").append(esc(station.ort())).append("</p>")
                .append("<form method=\"post\" action=\"").append(action).append("\">")
                .append("<select name=\"sorte\">");
        for (String each : Station.SORTEN) {
            body.append("<option").append(each.equals(sorte) ? " selected" : "").append(">")
                    .append(each).append("</option>");
        }
        String current = sorte != null && station.price(sorte) != null
                ? String.format(Locale.ROOT, "%.3f", station.price(sorte)) : "";
        body.append("</select> <input name=\"preis\" value=\"").append(current).append("\"><br>")
                .append("<textarea name=\"kommentar\"></textarea><br>")
                .append("<button type=\"submit\">Senden</button></form>");
        return page("Feedback", body.toString());
    }

    /** The cheapest open station with an E5 price near the point (or near the given station). */
    private String ads(Double lat, Double lng, Station station) {
        if ((lat == null || lng == null) && station != null) {
            lat = station.lat();
            lng = station.lng();
        }
        Station cheapest = null;
        if (lat != null && lng != null) {
            LocalTime now = LocalTime.now().truncatedTo(ChronoUnit.MINUTES);
            for (Station each : server.near(lat, lng, NEAR_KM)) {
                if (each != station && each.isOpen(now) && each.price("E5") != null
                        && (cheapest == null || each.price("E5") < cheapest.price("E5"))) {
                    cheapest = each;
                }
            }
        }
        if (cheapest == null) {
            return page("Angebot", "<p>Keine Angebote in der Nähe</p>");
        }
        return page("Angebot", "<p>Günstig tanken: " + link(cheapest) + " E5 " + price(cheapest.price("E5")) + "</p>");
    }

    private String list(List<Station> stations, String sorte, Double lat, Double lng) {
        if (stations.isEmpty()) {
            return "<p>Keine Tankstellen</p>";
        }
        StringBuilder html = new StringBuilder("<ul>");
        for (Station station : stations) {
            html.append("<li>").append(link(station)).append(" ").append(price(station.price(sorte)));
            if (lat != null && lng != null) {
                html.append(String.format(Locale.GERMANY, " (%.1f km)", station.distanceKm(lat, lng)));
            }
            html.append("</li>");
        }
        return html.append("</ul>").toString();
    }

    /** A station link that opens the station in the app. */
    private static String link(Station station) {
        return "<a href=\"javascript:android.openTankstelle('" + station.id() + "')\">" + esc(station.name()) + "</a>";
    }

    private static String price(Double price) {
        return price == null ? "-" : String.format(Locale.GERMANY, "%.3f €", price);
    }

    private static String hours(Station station) {
        if (station.opens() == null) {
            return "Öffnungszeiten unbekannt";
        }
        boolean open = station.isOpen(LocalTime.now().truncatedTo(ChronoUnit.MINUTES));
        return "Geöffnet " + station.opens() + " - " + station.closes().truncatedTo(ChronoUnit.MINUTES)
                + (open ? " (jetzt geöffnet)" : " (jetzt geschlossen)");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
