/*
 * Builds analytics page views for the app's screens and user actions and sends them through a
 * droidtrack TrackingSession. init stores the language, site, intern marker, event year and build
 * id in static fields, and may open a session. Each track method asks the factory for a fresh
 * TrackingBuilder, whose constructor copies those static values into a new TrackingPageView, plus
 * a hashed user name when the Session reports a login. The method then adds a content path and
 * optional properties, and track() hands the view to the session only while one exists. toggle
 * opens or drops that session at runtime, so tracking calls made while it is null are discarded
 * without error.
 */
package de.brirevik.econda;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import de.econda.droidtrack.TrackingPageView;
import de.econda.droidtrack.TrackingSession;
import de.brirevik.common.R;
import de.brirevik.common.config.Config;
import de.brirevik.common.config.Settings;
import de.brirevik.data.bookmark.Session;
import de.brirevik.util.EcondaTextUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * helper class for tracking via econda
 */
public class EcondaTrackingHelper {

    /**
     * Log tag for the verbose messages written when content, searches and list properties are
     * added.
     */
    public static final String TAG = "EcondaTrackingHelper";

    /**
     * Sent as the cmsid property on every page view; init sets it to "build_" plus the build
     * number.
     */
    private static String cmsId;
    /**
     * Sent as the eventyear property; it holds the calendar year of the venue start date as a
     * decimal string.
     */
    private static String eventYear;

    /**
     * langId, siteId and intern are set once in init and copied into every TrackingPageView by the
     * TrackingBuilder constructor; before init they are null.
     */
    private static String langId;
    private static String siteId;
    private static String intern;

    /**
     * Every TrackingBuilder constructor reads this to decide whether to add a hashed user name, so
     * init must set it before any track method runs; otherwise that constructor dereferences null.
     */
    private static Session session;

    /**
     * The active session. Null means tracking is off, and TrackingBuilder.track() then drops the
     * view. init sets it when enabled is true, toggle(true) sets it, and toggle(false) clears it.
     */
    private static TrackingSession trackingSession;

    /**
     * Source of every builder returned by getTrackingBuilder; setTrackingBuilderFactory can
     * replace it.
     */
    private static TrackingBuilderFactory trackingBuilderFactory = new TrackingBuilderFactory();

    /**
     * Passed to TrackingSession.getInstance each time getSession opens a session.
     */
    private static String clientKey = "YOUR_ECONDA_CLIENT_KEY";

    private boolean enabled = true;
    

    /**
     * @param context app context
     * @param enabled whether a tracking session is started right away
     */
    public static void init(Context context, int buildNumber, boolean enabled) {

        // init fills every builder field before the optional session start, so they are populated
        // whether or not tracking begins now; calling init again overwrites them.
        langId = context.getString(R.string.locale_language);
        // siteId is the configured fairNumber passed through EcondaTextUtil.stringFormat with
        // width 5 and fill character '0'.
        siteId = EcondaTextUtil.stringFormat(Config.instance(context).getSettings().fairNumber, 5, '0');
        intern = "android";

        session = Session.instance(context);

        Settings.VenuePeriod venuePeriod = Config.instance(context).getSettings().venuePeriod;

        // Only the year of the venue start date is kept. Calendar.getInstance uses the default
        // time zone, so the year is read in that zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(venuePeriod.getVenueStartDate());
        eventYear = String.valueOf(calendar.get(Calendar.YEAR));
        // For example, buildNumber 42 gives cmsId "build_42".
        cmsId = "build_" + buildNumber;

        // With enabled false, trackingSession keeps whatever value it had, which is null on first
        // use, and track() calls are dropped until toggle(true) opens a session.
        if (enabled) trackingSession = getSession(context);

    }

    /**
     * Obtains the session via TrackingSession.getInstance with the client key and fixed arguments,
     * then calls startNextSession on it each time this method runs.
     */
    private static TrackingSession getSession(Context context) {

        TrackingSession trackingSession = TrackingSession.getInstance(context, clientKey, true, 10);
        trackingSession.startNextSession();

        return trackingSession;

    }

    /**
     * Enabling opens a session only if none exists, so repeated toggle(true) calls do not call
     * startNextSession again; it uses the application context rather than the passed one.
     * Disabling just drops the reference, after which track() ignores every view.
     */
    public static void toggle(boolean enable, Context context) {
        if (enable) {
            if (trackingSession == null) trackingSession = getSession(context.getApplicationContext());
        } else {
            trackingSession = null;
        }
    }

    /**
     * Each call yields a new builder from the current factory, so page views never share state
     * between track calls.
     */
    @NonNull
    private static TrackingBuilder getTrackingBuilder() {
        return trackingBuilderFactory.getTrackingBuilder();
    }

    /**
     * Parameterless track methods send only their fixed content path plus the common properties
     * that the builder constructor adds.
     */
    public static void trackStartingPage() {
        getTrackingBuilder()
                .addPageView("content/startseite")
                .track();
    }

    /**
     * The menu entry id travels as the pageid property rather than in the path, so all menu clicks
     * share one content path.
     */
    public static void trackStartingPageMenu(String id) {
        getTrackingBuilder()
                .addPageView("content/startseite/menu")
                .addProperty("pageid", id)
                .track();
    }

    /**
     * Parameters are concatenated into the path without escaping. directLinkId "123" and short
     * name "abc" give "detailseite/aussteller/123/abc", and a slash inside either value adds
     * another path segment.
     */
    public static void trackExhibitor(String directLinkId, String exhibitorShortName) {
        getTrackingBuilder()
                .addPageView("detailseite/aussteller/" + directLinkId + "/" + exhibitorShortName)
                .track();
    }

    public static void trackExhibitorList() {
        getTrackingBuilder()
                .addPageView("suche/aussteller-produkte/aussteller-a-z")
                .track();
    }

    /**
     * Same path pattern as trackExhibitor, with the event id and the headline as the last two
     * segments.
     */
    public static void trackEvent(String eventId, String headline) {
        getTrackingBuilder()
                .addPageView("detailseite/veranstaltungen/" + eventId + "/" + headline)
                .track();
    }


    /**
     * The banner type becomes the last path segment.
     */
    public static void trackNotificationBanner(String type) {

        getTrackingBuilder()
                .addPageView("content/startseite/notificationbanner/" + type)
                .track();
    }

    public static void trackEventList() {
        getTrackingBuilder()
                .addPageView("suche/veranstaltungen")
                .track();
    }

    public static void trackConferenceList() {

        getTrackingBuilder()
                .addPageView("suche/veranstaltungsreihen")
                .track();
    }

    /**
     * Three segments are appended in this order: direct link id, exhibitor short name, product
     * name.
     */
    public static void trackProduct(String directLinkId, String exhibitorShortName, String productName) {
        getTrackingBuilder()
                .addPageView("detailseite/produkt/" + directLinkId + "/" + exhibitorShortName + "/" + productName)
                .track();
    }

    public static void trackProductCategoryList() {
        getTrackingBuilder()
                .addPageView("suche/aussteller-produkte/produktgruppenverzeichnis")
                .track();
    }

    public static void trackProductCategoryListExhibitors() {
        getTrackingBuilder()
                .addPageView("suche/aussteller-produkte/produktgruppenverzeichnis/aussteller")
                .track();
    }

    public static void trackProductCategoryListProducts() {
        getTrackingBuilder()
                .addPageView("suche/aussteller-produkte/produktgruppenverzeichnis/produkte")
                .track();
    }

    /**
     * The speaker id comes before the headline, as in trackEvent.
     */
    public static void trackSpeaker(String speakerId, String headline) {
        getTrackingBuilder()
                .addPageView("detailseite/sprecher/" + speakerId + "/" + headline)
                .track();
    }

    public static void trackSpeakerList() {
        getTrackingBuilder()
                .addPageView("suche/veranstaltungen/sprecher/sprecheruebersicht")
                .track();
    }

    /**
     * Unlike trackEvent and trackSpeaker, the headline comes before the id here.
     */
    public static void trackNews(String headline, String newsCmsId) {
        getTrackingBuilder()
                .addPageView("detailseite/news/detailseite/" + headline + "/" + newsCmsId)
                .track();
    }

    public static void trackMyMesseBookmarks() {
        getTrackingBuilder()
                .addPageView("mymesse/merkliste")
                .track();
    }

    /**
     * addEventProperty adds rqtype=hiddenpi. The sync, export, search, filter and action-sheet
     * methods set it; plain screen views do not.
     */
    public static void trackMyMesseBookmarksSync() {
        getTrackingBuilder()
                .addPageView("mymesse/merkliste/sync")
                .addEventProperty()
                .track();
    }

    public static void trackMyMesseBookmarksExport() {
        getTrackingBuilder()
                .addPageView("mymesse/merkliste/export")
                .addEventProperty()
                .track();
    }

    public static void trackMyMesseTickets() {
        getTrackingBuilder()
                .addPageView("mymesse/meine-tickets")
                .track();
    }

    public static void trackMyMesseTicketsSync() {
        getTrackingBuilder()
                .addPageView("mymesse/meine-tickets/sync")
                .addEventProperty()
                .track();
    }

    /**
     * Showing tickets is recorded as a plain view without the rqtype property, unlike the sync and
     * export actions around it.
     */
    public static void trackMyMesseTicketsShow() {
        getTrackingBuilder()
                .addPageView("mymesse/meine-tickets/show")
                .track();
    }

    public static void trackMyMesseTicketsExport() {
        getTrackingBuilder()
                .addPageView("mymesse/meine-tickets/export")
                .addEventProperty()
                .track();
    }

    public static void trackMyMesseStatistic() {
        getTrackingBuilder()
                .addPageView("mymesse/auswertung/")
                .track();
    }

    public static void trackMyMesseStatisticRate() {
        getTrackingBuilder()
                .addPageView("mymesse/auswertung/rateapp")
                .track();
    }

    public static void trackMyMesseSettings() {
        getTrackingBuilder()
                .addPageView("mymesse/einstellungen/")
                .track();
    }

    public static void trackMyMesseSettingsUpdate() {
        getTrackingBuilder()
                .addPageView("mymesse/einstellungen/update")
                .track();
    }

    /**
     * Maps a fragment name to its screen method by exact string match. Any other value sends
     * nothing, and a null value throws NullPointerException from the String switch.
     */
    public static void trackMyMesseView(String value) {
        switch (value) {
            case "BookmarkFragment":
                trackMyMesseBookmarks();
                break;
            case "TourFragment":
                trackMyMesseTouren();
                break;
            case "TicketListFragment":
                trackMyMesseTickets();
                break;
            case "SettingsFragment":
                trackMyMesseSettings();
                break;
            case "StatisticFragment":
                trackMyMesseStatistic();
                break;
        }
    }

    public static void trackLogin() {
        getTrackingBuilder()
                .addPageView("mymesse/login-seite")
                .track();
    }

    //Auswertung der Login Response
    public static void trackLoginResult(String email, int code) {
        // If the Session already reports a login, the builder constructor has already hashed the
        // stored user name, so addHashedValue(email) is ignored and hashedvalue keeps that user's
        // hash; otherwise the hash of email is used. The plain email still goes to addLoginEvent
        // together with the response code.
        getTrackingBuilder()
                .addPageView("mymesse/login")
                .addHashedValue(email)
                .addLoginEvent(email, code)
                .track();
    }

    /**
     * As in trackLoginResult, the email is hashed only when the constructor has not already added
     * a hash for a logged-in session user.
     */
    public static void trackLogout(String email) {
        getTrackingBuilder()
                .addPageView("mymesse/logout-seite")
                .addHashedValue(email)
                .track();
    }

    /**
     * The search methods send the term and hit count through addSearch, which also logs both at
     * verbose level, and they flag the view with rqtype.
     */
    public static void trackGlobalSearch(String search, int numberOfHits) {
        getTrackingBuilder()
                .addPageView("suche/instantsuche/global")
                .addSearch(search, numberOfHits)
                .addEventProperty()
                .track();
    }

    public static void trackExhibitorSearch(String search, int numberOfHits) {
        getTrackingBuilder()
                .addPageView("suche/instantsuche/aussteller-a-z")
                .addSearch(search, numberOfHits)
                .addEventProperty()
                .track();
    }

    public static void trackEventSearch(String search, int numberOfHits) {
        getTrackingBuilder()
                .addPageView("suche/instantsuche/veranstaltungen")
                .addSearch(search, numberOfHits)
                .addEventProperty()
                .track();
    }

    public static void trackSpeakerSearch(String search, int numberOfHits) {
        getTrackingBuilder()
                .addPageView("suche/instantsuche/sprecher")
                .addSearch(search, numberOfHits)
                .addEventProperty()
                .track();
    }

    public static void trackProductCategorySearch(String search, int numberOfHits) {
        getTrackingBuilder()
                .addPageView("suche/instantsuche/produktgruppenverzeichnis")
                .addSearch(search, numberOfHits)
                .addEventProperty()
                .track();
    }

    /**
     * Action-sheet paths put the item type between "detailseite/aktion/" and the action name, so
     * type "event" gives "detailseite/aktion/event/kalender"; the type is inserted unescaped.
     */
    public static void trackActionSheetCalendar(String type) {
        getTrackingBuilder()
                .addPageView("detailseite/aktion/" + type + "/kalender")
                .addEventProperty()
                .track();
    }

    public static void trackActionSheetAlert(String type) {
        getTrackingBuilder()
                .addPageView("detailseite/aktion/" + type + "/alert")
                .addEventProperty()
                .track();
    }

    public static void trackActionSheetNotiz(String type) {
        getTrackingBuilder()
                .addPageView("detailseite/aktion/" + type + "/notiz")
                .addEventProperty()
                .track();
    }

    public static void trackActionSheetTeilen(String type) {
        getTrackingBuilder()
                .addPageView("detailseite/aktion/" + type + "/teilen")
                .addEventProperty()
                .track();
    }

    public static void trackActionSheetBesucht(String type) {
        getTrackingBuilder()
                .addPageView("detailseite/aktion/" + type + "/besucht")
                .addEventProperty()
                .track();
    }


    public static void trackMore() {
        getTrackingBuilder()
                .addPageView("mehr")
                .track();
    }

    /**
     * Like trackStartingPageMenu, the item id goes into pageid instead of the path.
     */
    public static void trackMenuMoreItem(String id) {

        getTrackingBuilder()
                .addPageView("mehr/menu")
                .addProperty("pageid", id)
                .track();
    }

    /**
     * A reset is sent as the one-element list ["alle"] under sfilter, on the same content path
     * that trackFilterValueRemove uses.
     */
    public static void trackFilterReset() {
        final List<String> values = new ArrayList<>();
        values.add("alle");
        getTrackingBuilder()
                .addPageView("suche/filter/aus")
                .addProperty("sfilter", values)
                .addEventProperty()
                .track();
    }

    /**
     * The key always comes first, followed by the set's values in its iteration order, or by "-"
     * when the set is null. Key "hall" with {"3"} gives ["hall","3"], and an empty set gives just
     * ["hall"].
     */
    public static void trackFilterApplied(String key, Set<String> filterValues) {
        List<String> values = new ArrayList<>();
        values.add(key);
        if (filterValues != null)
            values.addAll(filterValues);
        else
            values.add("-");
        getTrackingBuilder()
                .addPageView("suche/filter/an")
                .addProperty("sfilter", values)
                .addEventProperty()
                .track();
    }

    /**
     * Builds the two-element list [key, value], using "-" when value is null, and sends it on the
     * same path as trackFilterReset.
     */
    public static void trackFilterValueRemove(String key, String value) {
        List<String> values = new ArrayList<>();
        values.add(key);
        if (value != null)
            values.add(value);
        else
            values.add("-");
        getTrackingBuilder()
                .addPageView("suche/filter/aus")
                .addProperty("sfilter", values)
                .addEventProperty()
                .track();
    }

    /**
     * Only these exact keys produce a view, and some carry a trailing slash while others do not.
     * Any other key leaves value null so nothing is sent, and a null key throws
     * NullPointerException from the switch.
     */
    public static void trackFilterDialog(String key) {
        String value = null;
        switch (key) {
            case "exhibitor/":
                value = "suche/filter/aussteller-a-z";
                break;
            case "event/":
                value = "suche/filter/veranstaltungen";
                break;
            case "cgc_list/":
                value = "suche/filter/veranstaltungen-cgc";
                break;
            case "speaker/":
                value = "suche/filter/sprecheruebersicht";
                break;
            case "cgc_speaker/":
                value = "suche/filter/sprecheruebersicht-cgc";
                break;
            case "conference":
                value = "suche/filter/konferenzen";
                break;
            case "bookmarks":
                value = "mymesse/filter/merkliste";
                break;
        }
        if (value != null)
            getTrackingBuilder()
                    .addPageView(value)
                    .track();
    }

    /**
     * Map views take no parameters; each routing sub-step has its own content path instead.
     */
    public static void trackMap() {
        getTrackingBuilder()
                .addPageView("karte")
                .track();
    }

    public static void trackMapBooth() {
        getTrackingBuilder()
                .addPageView("karte/stand")
                .track();
    }

    public static void trackMapBubbleRouting() {
        getTrackingBuilder()
                .addPageView("karte/bubble/routing")
                .track();
    }

    public static void trackMapRouting() {
        getTrackingBuilder()
                .addPageView("karte/routing")
                .track();
    }

    public static void trackMapRoutingActive() {
        getTrackingBuilder()
                .addPageView("karte/routing/aktiv")
                .track();
    }

    public static void trackMapRoutingStartPosition() {
        getTrackingBuilder()
                .addPageView("karte/routing/start/gesucht")
                .track();
    }

    public static void trackMapRoutingLongPress() {
        getTrackingBuilder()
                .addPageView("karte/routing/start/longpress")
                .track();
    }

    public static void trackMapRoutingGps() {
        getTrackingBuilder()
                .addPageView("karte/routing/start/gps")
                .track();
    }

    public static void trackMyMesseTouren() {
        getTrackingBuilder()
                .addPageView("mymesse/touren")
                .track();
    }

    /**
     * The tour interaction methods attach the tour name as the tourname property. The bare screen
     * methods, such as trackMyMesseTouren, trackMyMesseTourenNeu and trackMyMesseTourenEdit, send
     * none.
     */
    public static void trackMyMesseTourenClick(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/klick")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenNeu() {
        getTrackingBuilder()
                .addPageView("mymesse/touren/neu")
                .track();
    }

    public static void trackMyMesseTourenNewAbort(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/neu/abbrechen")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenNewSave(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/neu/sichern")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenActionSheet(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/actionsheet")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenActionSheetStart(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/actionsheet/start")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenActionSheetEdit(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/actionsheet/bearbeiten")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenActionSheetName(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/actionsheet/name")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenActionSheetDelete(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/actionsheet/entfernen")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenActionSheetClose(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/actionsheet/schliessen")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenEdit() {
        getTrackingBuilder()
                .addPageView("mymesse/touren/bearbeiten")
                .track();
    }

    public static void trackMyMesseTourenEditShortest(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/bearbeiten/kuerzesteroute")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenEditTourPoints(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/bearbeiten/tourpunkte")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenEditTourPointsEmpty(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/bearbeiten/leer")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenEditStart(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/bearbeiten/start")
                .addTourNameProperty(tourName)
                .track();
    }


    public static void trackMyMesseTourenEditBack(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/bearbeiten/zurueck")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenEditOrder(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/bearbeiten/reihenfolge")
                .addTourNameProperty(tourName)
                .track();
    }

    /**
     * Entry view without a tour name; the calculate and abort actions below it add one.
     */
    public static void trackMyMesseTourenShortest() {
        getTrackingBuilder()
                .addPageView("mymesse/touren/kuerzesteroute")
                .track();
    }

    public static void trackMyMesseTourenShortestCalc(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/kuerzesteroute/berechnen")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenShortestAbort(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/kuerzesteroute/abbrechen")
                .addTourNameProperty(tourName)
                .track();
    }


    public static void trackMyMesseTourenTourpoints() {
        getTrackingBuilder()
                .addPageView("mymesse/touren/tourpunkte")
                .track();
    }

    public static void trackMyMesseTourenTourpointsDone(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/tourpunkte/fertig")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackMyMesseTourenTourpointsAbort(String tourName) {
        getTrackingBuilder()
                .addPageView("mymesse/touren/tourpunkte/abbrechen")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackKarteTour() {
        getTrackingBuilder()
                .addPageView("karte/tour")
                .track();
    }

    /**
     * The map tour steps also carry the tour name, so they can be matched with the tour screens.
     */
    public static void trackKarteTourDone(String tourName) {
        getTrackingBuilder()
                .addPageView("karte/tour/fertig")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackKarteTourNext(String tourName) {
        getTrackingBuilder()
                .addPageView("karte/tour/naechtster")
                .addTourNameProperty(tourName)
                .track();
    }

    public static void trackKarteTourPrev(String tourName) {
        getTrackingBuilder()
                .addPageView("karte/tour/vorheriger")
                .addTourNameProperty(tourName)
                .track();
    }

    /**
     * Networking views are plain content paths with no extra properties.
     */
    public static void trackNetworkingEinstieg() {
        getTrackingBuilder()
                .addPageView("networking/tab/einstieg")
                .track();
    }

    public static void trackNetworkingProfil() {
        getTrackingBuilder()
                .addPageView("networking/profilaufruf")
                .track();
    }

    public static void trackNetworkingChatÜbersicht() {
        getTrackingBuilder()
                .addPageView("networking/chat/uebersicht")
                .track();
    }

    public static void trackNetworkingErsteNachricht() {
        getTrackingBuilder()
                .addPageView("networking/chat/neuer_chat/erste_nachricht")
                .track();
    }

    private static TrackingPageView addEventProperty(TrackingPageView event) {
        event.addProperty("rqtype", "hiddenpi");
        return event;
    }

    /**
     * Hashes the default-charset bytes of s with MD5 and writes each of the 16 digest bytes as two
     * lowercase hex digits, giving 32 characters. A null s throws NullPointerException from
     * getBytes.
     */
    private static String md5(final String s) throws NoSuchAlgorithmException {
        final String MD5 = "MD5";
        // Create MD5 Hash
        MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
        digest.update(s.getBytes());
        byte messageDigest[] = digest.digest();

        // Create Hex String
        StringBuilder hexString = new StringBuilder();
        for (byte aMessageDigest : messageDigest) {
            // The mask turns a signed byte into the range 0..255, so byte -1 gives "ff" rather
            // than "ffffffff".
            String h = Integer.toHexString(0xFF & aMessageDigest);
            // Pads single digits: byte 10 becomes "a" and then "0a", so every byte takes exactly
            // two characters.
            while (h.length() < 2)
                h = "0" + h;
            hexString.append(h);
        }
        return hexString.toString();
    }

    /**
     * Replaces the factory for every later track call, so a subclass can supply builders of its
     * own.
     */
    public static void setTrackingBuilderFactory(TrackingBuilderFactory trackingBuilderFactory) {
        EcondaTrackingHelper.trackingBuilderFactory = trackingBuilderFactory;
    }

    /**
     * Default factory, which returns a new TrackingBuilder on every call.
     */
    public static class TrackingBuilderFactory {
        public TrackingBuilder getTrackingBuilder() {
            return new TrackingBuilder();
        }
    }

    /**
     * Wraps one TrackingPageView. The add methods return this for chaining, and track() ends the
     * chain.
     */
    public static class TrackingBuilder {

        /**
         * Set by the first addHashedValue call even if hashing failed, so a builder adds at most
         * one hashedvalue.
         */
        private boolean hasHashedValue = false;

        TrackingPageView pageView;

        /**
         * Reads the static fields set by init, so the values are null before init and session must
         * be non-null. A logged-in user's name is hashed here, which blocks any later
         * addHashedValue on the same builder.
         */
        public TrackingBuilder() {

            pageView = new TrackingPageView();

            pageView.addLangId(langId);
            pageView.addSiteId(siteId);
            pageView.addIntern(intern);

            //properties
            pageView.addProperty("eventyear", eventYear);
            pageView.addProperty("cmsid", cmsId);

            //set hashedvalue if user is logged in
            if (session.isLoggedIn()) addHashedValue(session.getUserName());

        }

        /**
         * Each track method shown calls this once per builder; the content is also logged at
         * verbose level.
         */
        public TrackingBuilder addPageView(String content) {
            Log.v(TAG, "addPageView:" + content);
            pageView.addContent(content);
            return this;
        }

        /**
         * Passes the name and code to addLogin unhashed.
         */
        public TrackingBuilder addLoginEvent(String name, int code) {
            pageView.addLogin(name, code);
            return this;
        }

        public TrackingBuilder addSearch(String search, int numberOfHits) {
            Log.v(TAG, "search:" + search + "|numberOfHits:" + numberOfHits);
            pageView.addSearch(search, numberOfHits);
            return this;
        }

        /**
         * Only the first call has any effect. On NoSuchAlgorithmException the error is logged and
         * no property is added, and later calls still do nothing because the flag is already set.
         */
        public TrackingBuilder addHashedValue(String value) {
            if (!hasHashedValue)
                try {
                    pageView.addProperty("hashedvalue", EcondaTrackingHelper.md5(value));
                } catch (NoSuchAlgorithmException e) {
                    Log.e("MD5", "Couldn't encode", e);
                }
            hasHashedValue = true;
            return this;
        }

        /**
         * With no active session the assembled view is discarded and no error is raised.
         */
        public void track() {
            if (trackingSession != null)
                trackingSession.addPageView(pageView);
        }

        /**
         * Adds the rqtype=hiddenpi property used by the action-style track methods.
         */
        public TrackingBuilder addEventProperty() {
            pageView.addProperty("rqtype", "hiddenpi");
            return this;
        }

        /**
         * The tour name is stored as given, without hashing.
         */
        public TrackingBuilder addTourNameProperty(String value) {
            pageView.addProperty("tourname", value);
            return this;
        }

        /**
         * Wraps values in a JSONArray, so ["alle"] is stored as a single array-valued property and
         * logged as its JSON text.
         */
        public TrackingBuilder addProperty(@SuppressWarnings("SameParameterValue") String key, Collection<String> values) {
            JSONArray jsonArray = new JSONArray(values);
            pageView.addProperty(key, jsonArray);
            Log.v(TAG, "property:" + key + ":" + jsonArray.toString());
            return this;
        }

        /**
         * Plain string variant, used for the pageid property.
         */
        public TrackingBuilder addProperty(@SuppressWarnings("SameParameterValue") String key, String value) {
            pageView.addProperty(key, value);
            return this;
        }
    }

}
