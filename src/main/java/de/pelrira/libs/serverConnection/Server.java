package de.pelrira.libs.serverConnection;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * Klasse erstellt die Strings für eine Serveranfrage
 * und enthält Konstanten für HOST und Services
 */
public final class Server {

    private static final String PROTOCOL = "http";
    private static final String PROTOCOL_SECURE = "https";
    private static final String SUBDOMAIN = "www";
    private static final String HOST = "fuelapp.example";
    private static final String BASE_PATH = "app";
    private static final String SERVICE_BASE_PATH = "json/";

    public static final String TYP_RELOAD = "reload";
    public static final String TYP_UMKREIS = "umkreis";
    public static final String TYP_LISTE = "liste";
    public static final String TYP_FAVORIT = "favorit";

    /**
     * URLS der WebService
     */
    private static final String SERVICE_UMKREIS = SERVICE_BASE_PATH+"tankstellen_umkreis.php";
    /**
     * Favourites and reload call the same script as the radius search; the "typ" parameter sent
     * with each request tells them apart.
     */
    private static final String SERVICE_FAVORITEN = SERVICE_BASE_PATH+"tankstellen_umkreis.php";
    private static final String SERVICE_RELOAD = SERVICE_BASE_PATH+"tankstellen_umkreis.php";
    private static final String SERVICE_NEW_SESSION = SERVICE_BASE_PATH+"session_init.php";
    private static final String SERVICE_CHECK_SESSION = SERVICE_BASE_PATH+"session_check.php";
    private static final String SERVICE_CLIENT_ID = SERVICE_BASE_PATH+"uuid.php";

    /**
     * URLs der Marken Icons
     */
    private static final String MARKE_ICON_PATH = "marke";
    /**
     * Map and list use the same file name, so both icon URLs for a brand are identical.
     */
    private static final String MARKE_ICON_KARTE_FILE = "logo";
    private static final String MARKE_ICON_LISTE_FILE = "logo";
    private static final String MARKE_ICON_DATEITYP = ".png";

    /**
     * Url des webviews
      */
    private static final String WEBVIEW_HELLO = "start.php";
    private static final String WEBVIEW_FEEDBACK = "feedback.php";
    private static final String WEBVIEW_TANKSTELLE_DETAILS = "tankstelle_details.php";
    private static final String WEBVIEW_TANKSTELLE_ADS = "ads.php";

    /* Sollen wir mit https oder http verbindungen? */
    private static final boolean USE_SECURE_CONNECTION = true;

    /* Web Host */
    private static final String WEB_HOST_URL = "http://www.fuelapp.example/";

    /*
     * Baut den Host String zusammen (inklusive Protocol, Subdomain)
     */
    private static StringBuilder getHostUrl() {
        // The setting pelrira.server (e.g. "http://127.0.0.1:8080/") points the service and page
        // URLs at another host, read at each call; share links stay on WEB_HOST_URL.
        String overrideHost = System.getProperty("pelrira.server");
        if(overrideHost != null) return new StringBuilder(overrideHost);

        // USE_SECURE_CONNECTION is a constant true, so service URLs always start with https. Share
        // links built from WEB_HOST_URL stay on http.
        String usedProtocol = PROTOCOL;
        if(USE_SECURE_CONNECTION) usedProtocol = PROTOCOL_SECURE;

        StringBuilder sb = new StringBuilder(usedProtocol);
        sb
            .append("://")
            .append(SUBDOMAIN)
            .append(".")
            .append(HOST)
            .append("/");
        return sb;
    }

    /*
     * Baut die Web Base Url zusammen
     */
    private static StringBuilder getWebHostUrl() {
        // A new builder on each call, so callers can append path and query freely.
        StringBuilder sb = new StringBuilder(WEB_HOST_URL);
        return sb;
    }

    /*
     * Fügt alle BasePath und Basefolder an
     */
    private static StringBuilder getHostUrlWithBasePath() {
        StringBuilder sb = getHostUrl();
        if(!BASE_PATH.equals("")) {
            sb.append(BASE_PATH).append("/");
        }
        return sb;
    }

    /*
     * Fügt ein Parameter mit seinem Schlüssel ein
     */
    private static StringBuilder addParamValue(StringBuilder sb, String parameter, String paramValue) {
        // Values are appended verbatim without URL encoding, so a value containing '&', '=' or a
        // space changes the query. A null value is appended as the text "null".
        sb
            .append(parameter)
            .append("=")
            .append(paramValue);
        return sb;
    }

    /*
     * Fügt das erste Parameter mit seinem Schlüssel ein
     */
    private static StringBuilder addFirstParametr(StringBuilder sb, String parameter, String paramValue) {
        // Must be used exactly once per URL, before any addNextParametr; a second call would add
        // another '?'.
        sb.append("?");
        return addParamValue(sb, parameter, paramValue);
    }

    /*
     * Fügt ein weiteres Parameter mit seinem Schlüssel ein
     */
    private static StringBuilder addNextParametr(StringBuilder sb, String parameter, String paramValue) {
        sb.append("&");
        return addParamValue(sb, parameter, paramValue);
    }

    /**
     * Hängt die Basis Parameter für einen Anfrage an
     * @param sb
     * @param punkt
     * @param sorte
     * @param umkreis
     * @return
     */
    private static StringBuilder addServiceParams(StringBuilder sb, LatLng punkt, String sorte, String umkreis, String sessionId) {
        // Double.toString switches to exponent form for magnitudes below 0.001, e.g. 0.0001
        // becomes "1.0E-4".
        String latS = Double.toString(punkt.latitude);
        String lngS = Double.toString(punkt.longitude);

        // ses_id goes first because it carries the '?'; the rest are joined with '&'.
        addFirstParametr(sb, "ses_id", sessionId);
        addNextParametr(sb, "lat", latS);
        addNextParametr(sb, "lng", lngS);
        addNextParametr(sb, "sorte", sorte);
        addNextParametr(sb, "umkreis", umkreis);
        return sb;
    }

    public static String getShareBaseUrl() {
        StringBuilder sb = getWebHostUrl();
        return sb.toString();
    }

    public static String getShareTankstelleUrl(long id) {
        StringBuilder sb = getWebHostUrl();
        sb
            .append("tankstelle/")
            .append(String.valueOf(id))
            .append(".html");
        return sb.toString();
    }

    public static String getShareTankstelleUrlWithCacheToken(long id) {
        StringBuilder sb = getWebHostUrl();
        sb
            .append("tankstelle/")
            .append(String.valueOf(id))
            .append(".html");
        // The current epoch milliseconds make every call return a different URL, e.g.
        // ...42.html?tid=1700000000000
        addFirstParametr(sb, "tid", String.valueOf(new Date().getTime()));
        return sb.toString();
    }

    public static String getShareUmkreisUrl(LatLng position, int zoomLevel) {
        StringBuilder sb = new StringBuilder(WEB_HOST_URL);
        sb.append("umkreis").append("/");
        sb
                .append(position.latitude)
                .append("-")
                .append(position.longitude);
        sb
                .append("-zoom-")
                .append(zoomLevel)
                .append(".html");
        return sb.toString();
    }

    /**
     * Liefert die URL für die Serveranfrage der Tankstellenliste im Umkreis
     * @param punkt - GPS Koordinaten
     * @param sorte - Kraftstoffart z.B. (e5,e10,diesel_super,diesel_premium)
     * @param umkreis - Umkreis in Meter
     * @param sessionId
     * @param typ - was soll geholt werden? Es gibt die vier
     *   Server.TYP_RELOAD, Server.TYP_UMKREIS, Server.TYP_LISTE, Server.TYP_FAVORIT
     * @return URL auf Umkreis Service
     */
    public static String getUrlUmkreisListe(LatLng punkt, String sorte, String umkreis, String sessionId, String tankstellenIds, String limit, String typ) {
        // Only punkt is checked. Other null arguments end up in the query as "null".
        if(punkt == null)
            return null;

        StringBuilder sb = getHostUrlWithBasePath();
        sb.append(SERVICE_UMKREIS);

        addServiceParams(sb, punkt, sorte, umkreis, sessionId);

        // These come after the base parameters because addServiceParams has already written the
        // '?'.
        addNextParametr(sb, "fav_ids", tankstellenIds);
        addNextParametr(sb, "limit", limit);
        addNextParametr(sb, "typ", typ);

        return sb.toString();
    }

    /**
     * Liefert die URL zum Neuladen der angegebenen Tankstellen
     * @param fav_ids
     * @return URL auf Reload Service
     */
    public static String getUrlTankstellenReload(String sessionId, String fav_ids, String sorte) {
        StringBuilder sb = getHostUrlWithBasePath();
        sb.append(SERVICE_RELOAD);

        addFirstParametr(sb, "ses_id", sessionId);
        addNextParametr(sb, "fav_ids", fav_ids);
        addNextParametr(sb, "sorte", sorte);
        addNextParametr(sb, "typ", TYP_RELOAD);

        return sb.toString();
    }

    /**
     * Liefert die URL für die Serveranfrage der Favoritenliste
     * @param sessionId
     * @param fav_ids
     * @param sorte - Kraftstoffart z.B. (e5,e10,diesel_super,diesel)
     * @return URL auf Umkreis Service
     */
    public static String getUrlFavoritenListe(String sessionId, String fav_ids, String sorte) {
        StringBuilder sb = getHostUrlWithBasePath();
        sb.append(SERVICE_FAVORITEN);

        addFirstParametr(sb, "ses_id", sessionId);
        addNextParametr(sb, "fav_ids", fav_ids);
        addNextParametr(sb, "sorte", sorte);
        addNextParametr(sb, "typ", TYP_FAVORIT);

        return sb.toString();
    }

    /**
     * Liefert die URL für die Serveranfrage der Marken
     * @param punkt - GPS Koordinaten
     * @param sorte - Kraftstoffart
     * @return URL auf Umkreis Service
     */
    public static String getUrlMarkeListe(LatLng punkt, String sorte) {
        StringBuilder sb = getHostUrlWithBasePath();

        sb.append(SERVICE_UMKREIS);

        return sb.toString();
    }

    /**
     * Baut den String zusammen um einzelne Logos für Marken lokal zu speichern für die Liste
     */
    public static String getUrlMarkeIconListe(String markeId)
    {
        return getHostUrlWithBasePath()
                .append(MARKE_ICON_PATH)
                .append("/")
                .append(markeId)
                .append("/")
                .append(MARKE_ICON_LISTE_FILE)
                .append(MARKE_ICON_DATEITYP)
                .toString();
    }

    /**
     * Baut den String zusammen um einzelne Logos für Marken lokal zu speichern für die Karte
     */
    public static String getUrlMarkeIconKarte(String markeId)
    {
        return getHostUrlWithBasePath()
                .append(MARKE_ICON_PATH)
                .append("/")
                .append(markeId)
                .append("/")
                .append(MARKE_ICON_KARTE_FILE)
                .append(MARKE_ICON_DATEITYP)
                .toString();
    }

    /**
     * id is optional; when null the parameter is left out entirely.
     */
    private static void addWebViewParams(StringBuilder sb,  String ses_id, String id) {
        addFirstParametr(sb, "ses_id", ses_id);
        if(null!=id)
            addNextParametr(sb, "id", id);
    }

    /**
     * from is optional; when null the parameter is left out, but lat and lng are always written.
     */
    private static void addWebViewParams(StringBuilder sb,  String ses_id, String lat, String lng, String from) {
        addFirstParametr(sb, "ses_id", ses_id);
        addNextParametr(sb, "lat", lat);
        addNextParametr(sb, "lng", lng);
        if(null!=from)
            addNextParametr(sb, "from", from);
    }

    public static String getWebviewHello(String ses_id, String lat, String lng, String sorte, String fav_ids) {
        StringBuilder sb = getHostUrlWithBasePath();
        sb.append(WEBVIEW_HELLO);

        // from is passed as null, so the URL has no "from" parameter.
        addWebViewParams(sb, ses_id, lat, lng ,null);
        addNextParametr(sb, "sorte", sorte);
        addNextParametr(sb, "fav_ids", fav_ids);

        return sb.toString();
    }

    public static String getWebViewTankstelleFeedback(String ses_id, String tankstellenId, String lat, String lng, String sorte) {
        StringBuilder sb = getHostUrlWithBasePath();
        sb.append(WEBVIEW_FEEDBACK);

        addWebViewParams(sb, ses_id, lat, lng ,null);
        addNextParametr(sb, "sorte", sorte);

        // The station id is appended here rather than through addWebViewParams, so it comes after
        // sorte.
        addNextParametr(sb, "id", tankstellenId);

        return sb.toString();
    }

    public static String getWebviewTankstelleDetails(String ses_id, String id, String sorte, String entfernung) {
        StringBuilder sb = getHostUrlWithBasePath();
        sb.append(WEBVIEW_TANKSTELLE_DETAILS);

        addWebViewParams(sb, ses_id, id);
        addNextParametr(sb, "sorte", sorte);
        addNextParametr(sb, "entfernung", entfernung);

        return sb.toString();
    }

    public static String getWebviewAds(String ses_id, String lat, String lng, String from_activity, String tankstelleId) {
        StringBuilder sb = getHostUrlWithBasePath();
        sb.append(WEBVIEW_TANKSTELLE_ADS);

        addWebViewParams(sb, ses_id, lat, lng, from_activity);
        // Unlike from_activity, the id is always appended, and a null id becomes "id=null".
        addNextParametr(sb, "id", tankstelleId);

        return sb.toString();
    }

    public static String getNewSession(String appId, String appVersion) {
        StringBuilder sb = getHostUrlWithBasePath();
        sb.append(SERVICE_NEW_SESSION);

        // Session creation has no ses_id, so app_id carries the '?'.
        addFirstParametr(sb, "app_id", appId);
        addNextParametr(sb, "app_version", appVersion);

        return sb.toString();
    }

    public static String getCheckSession(String ses_id) {
        StringBuilder sb = getHostUrlWithBasePath();
        sb.append(SERVICE_CHECK_SESSION);

        addFirstParametr(sb, "ses_id", ses_id);

        return sb.toString();
    }

    public static String getClientId() {
        StringBuilder sb = getHostUrlWithBasePath();
        // Request without query parameters; the response is read by ClientIdLoader.
        sb.append(SERVICE_CLIENT_ID);

        return sb.toString();
    }

}
