/*
 * Stands in for the app's booking back end: the hotels, flights, my trips, web (terms), check-in,
 * users and cars services that Functions.getServiceUrlWithExtraParams points at (service_base_urls,
 * all on http://127.0.0.1:8089). It answers the .ashx methods the servicelib handlers post, in their
 * envelope {Result (1 = ok), ErrorMessage, FriendlyErrorMessage, Object}, from its own small data
 * (cities and hotels, airports and daily schedules, car branches and groups, three users) and keeps
 * state in memory: search sessions, priced fares, log-ins and the bookings of each device.
 * It also serves the PNG pictures and barcodes it hands out and the terms page as HTML.
 */
package bookingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingServer implements HttpHandler {

	/** Schedules, trip dates and the my-trips reply are South African wall-clock times. */
	private static final TimeZone SAST = TimeZone.getTimeZone("GMT+2");
	private static final long DAY = 86400000L;

	// ---- data: {CityCode, CityName, latitude, longitude}
	private static final Object[][] CITIES = {
		{ 101, "Cape Town", -33.9249, 18.4241 },
		{ 102, "Johannesburg", -26.2041, 28.0473 },
		{ 103, "Durban", -29.8587, 31.0218 } };
	// {HotelIndex, CityCode, name, address, stars, latitude, longitude, nightly rate, phone, promo, facilities}
	private static final Object[][] HOTELS = {
		{ 1, 101, "Table Bay Harbour Hotel", "Quay 6, V&A Waterfront, Cape Town", 5, -33.9018, 18.4219, 2450, "+27 21 406 5000", "Every third night free", "Parking,Pool,Restaurant,Room service,Wifi,Bar,Gym,Harbour" },
		{ 2, 101, "Company's Garden Lodge", "12 Queen Victoria St, Gardens, Cape Town", 3, -33.9265, 18.4152, 980, "+27 21 423 1000", null, "Parking,Restaurant,Wifi" },
		{ 3, 101, "Camps Bay Beach House", "41 Victoria Rd, Camps Bay, Cape Town", 4, -33.9510, 18.3775, 1750, "+27 21 438 2200", null, "Parking,Pool,Restaurant,Wifi,Bar,Surf" },
		{ 4, 102, "Sandton Square Hotel", "5th St, Sandton, Johannesburg", 5, -26.1076, 28.0567, 2100, "+27 11 780 5000", null, "Parking,Pool,Restaurant,Room service,Wifi,Bar,Gym,Business" },
		{ 5, 102, "Braamfontein Inn", "Jorissen St, Braamfontein, Johannesburg", 3, -26.1929, 28.0341, 750, "+27 11 403 2000", null, "Restaurant,Wifi" },
		{ 6, 102, "Rosebank Garden Suites", "Cradock Ave, Rosebank, Johannesburg", 4, -26.1452, 28.0436, 1350, "+27 11 447 3000", "Every third night free", "Parking,Pool,Room service,Wifi,Gym" },
		{ 7, 103, "Umhlanga Sands Resort", "Lagoon Dr, Umhlanga, Durban", 4, -29.7270, 31.0870, 1550, "+27 31 561 2300", null, "Parking,Pool,Restaurant,Room service,Wifi,Bar,Lifeguards" },
		{ 8, 103, "Golden Mile Lodge", "OR Tambo Parade, Durban", 3, -29.8470, 31.0380, 820, "+27 31 332 7000", null, "Parking,Wifi,Bar" } };
	// {RoomIndex, RoomTypeCode, name, rate factor, bed, rooms of the type per hotel}; suites at 4 stars up
	private static final Object[][] ROOMS = {
		{ 1, "STD", "Standard Room", 1.0, "Queen bed", 6 },
		{ 2, "DLX", "Deluxe Room", 1.35, "King bed", 4 },
		{ 3, "STE", "Suite", 2.1, "King bed", 2 } };
	// the app's Airport list: code -> latitude, longitude
	private static final Map<String, double[]> AIRPORTS = new HashMap<String, double[]>();
	static {
		String[] a = { "CPT -33.972282 18.601956", "JNB -26.141030 28.240829", "HLA -25.937129 27.926645", "DUR -29.967464 30.947800",
			"PLZ -33.987602 25.611180", "ELS -33.036406 27.828841", "KIM -28.801379 24.763312", "GRJ -34.005570 22.378829",
			"UTN -28.399479 21.259747", "MQP -25.391586 31.099180", "PZB -29.649216 30.398973", "PTG -23.844119 29.455630",
			"BFN -29.095683 26.297854" };
		for (String s : a) {
			String[] p = s.split(" ");
			AIRPORTS.put(p[0], new double[] { Double.parseDouble(p[1]), Double.parseDouble(p[2]) });
		}
	}
	// "A B airlines": one flight a day per airline listed, both ways
	private static final String[] ROUTES = { "CPT JNB SA,MN,BA,JE,SA,MN", "CPT DUR SA,MN,JE", "JNB DUR SA,BA,MN", "CPT HLA MN,JE",
		"DUR HLA MN", "JNB PLZ SA,BA", "CPT PLZ SA,MN", "JNB ELS SA,MN", "CPT ELS XZ", "JNB GRJ SA,4Z", "CPT GRJ 4Z", "JNB KIM XZ",
		"CPT KIM XZ", "JNB UTN 4Z", "CPT UTN 4Z", "JNB MQP 4Z", "CPT MQP 4Z", "JNB PZB 4Z", "JNB PTG 4Z", "CPT BFN XZ", "JNB BFN XZ" };
	private static final String AIRLINE_FACTORS = "SA1.2 BA1.15 MN0.85 JE0.8 XZ1.35 4Z1.4";
	// {BranchCode, BranchName, MetroCode, MetroDesc, ProvinceCode, ProvinceDesc, phone}; codes ending in A are airports
	private static final Object[][] BRANCHES = {
		{ "CPTA", "Cape Town International Airport", "CPT", "Cape Town", 1, "Western Cape", "+27 21 380 3140" },
		{ "CPTC", "Cape Town City Centre", "CPT", "Cape Town", 1, "Western Cape", "+27 21 418 5232" },
		{ "JNBA", "O.R. Tambo International Airport", "JNB", "Johannesburg", 2, "Gauteng", "+27 11 390 1924" },
		{ "SNDT", "Sandton City", "JNB", "Johannesburg", 2, "Gauteng", "+27 11 883 9870" },
		{ "DURA", "King Shaka International Airport", "DUR", "Durban", 3, "KwaZulu-Natal", "+27 32 436 0031" } };
	// {group, description, daily rate, people, doors, luggage, gearbox, cars per branch}
	private static final Object[][] GROUPS = {
		{ "B", "Group B - VW Polo Vivo or similar", 389, 5, 5, "2 bags", "Manual", 4 },
		{ "C", "Group C - Toyota Corolla or similar", 459, 5, 4, "3 bags", "Manual", 3 },
		{ "D", "Group D - Toyota Corolla Auto or similar", 529, 5, 4, "3 bags", "Automatic", 2 },
		{ "H", "Group H - Toyota Fortuner or similar", 899, 7, 5, "4 bags", "Automatic", 1 } };
	// {ProductCode, ProductType, description, price per day}; WIFI only at airports
	private static final Object[][] PRODUCTS = {
		{ "GPS", "Equipment", "GPS navigator", 60 }, { "BSEAT", "Equipment", "Child seat", 45 },
		{ "ADDR", "Driver", "Additional driver", 35 }, { "WIFI", "Equipment", "Wi-Fi hotspot", 55 } };
	// {e-mail, title, name, surname, date of birth, phone, signs in without a PIN}; the PIN is the phone's last six digits
	private static final Object[][] USERS = {
		{ "anna.botha@cyrivel.co.za", "Mrs.", "Anna", "Botha", "1984-02-11", "0821234567", true },
		{ "john.smith@cyrivel.co.za", "Mr.", "John", "Smith", "1979-09-30", "0839876543", false },
		{ "thandi.nkosi@cyrivel.co.za", "Ms", "Thandi", "Nkosi", null, "0845550123", false } };

	// ---- state
	private final HttpServer http;
	private final String base;
	private int nextId = 1000;
	/**
	 * Search sessions are never removed, so in this stub SessionExpiredException comes only from
	 * an unknown session id, never from age, although its message tells the user the search has
	 * expired.
	 */
	private final Map<String, Object[]> sessions = new HashMap<String, Object[]>(); // {cityRow, checkin, checkout, rooms}
	private final Map<Integer, Itin> itins = new HashMap<Integer, Itin>();
	private final Map<String, JSONArray> searches = new HashMap<String, JSONArray>();
	private final Map<String, Object[]> fares = new HashMap<String, Object[]>(); // transaction -> {itinerary, passengers}
	private final Map<String, String[]> tokens = new HashMap<String, String[]>(); // token -> {e-mail, device}
	private final Map<String, String> pinPending = new HashMap<String, String>(); // device -> e-mail
	private final Set<String> trusted = new HashSet<String>(); // "e-mail|device"
	private final List<Booking> bookings = new ArrayList<Booking>();

	static class Itin {
		int id;
		String from, to, airline, number;
		Date dep, arr;
		boolean ret;

		String key() {
			return airline + number + "@" + dep.getTime();
		}
	}

	static class Pax {
		int id;
		String title, name, surname, email, phone, ticket, seat;
		JSONObject pass;
	}

	static class Booking {
		int id, type, status; // type 1 flight, 2 hotel, 3 car; status 2 confirmed, 3 cancelled, 4 change pending
		String number, device, key; // key: hotel "index/room" per room, space-separated, or car "branch/group"
		Date from, to;
		JSONObject info; // AccommodationInfo or CarBookingInfo
		Itin itin;
		List<Pax> pax = new ArrayList<Pax>();
	}

	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		String token = "";
		final JSONObject top = new JSONObject();

		String get(String k) {
			String v = p.get(k.toLowerCase());
			return v == null ? "" : v.trim();
		}

		int num(String k) {
			return Integer.parseInt(get(k));
		}
	}

	static class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final String friendly;

		Refused(String error, String friendly) {
			super(error);
			this.friendly = friendly;
		}
	}

	static Refused no(String friendly) {
		return new Refused(friendly, friendly);
	}

	private BookingServer(int port) throws IOException {
		base = "http://127.0.0.1:" + port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "booking-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this);
	}

	public static BookingServer start(int port) {
		try {
			BookingServer s = new BookingServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String low = path.toLowerCase();
			Req r = new Req();
			parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8.name(), r);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String charset = type != null && type.toLowerCase().contains("charset=") ? type.substring(type.toLowerCase().indexOf("charset=") + 8).trim() : "UTF-8";
			parse(new String(readAll(ex.getRequestBody()), charset), charset, r);
			String token = ex.getRequestHeaders().getFirst("X-Bookoff-AuthToken");
			r.token = token == null ? "" : token;

			if (low.endsWith(".png")) {
				byte[] png = image(low);
				send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
			} else if (low.startsWith("/web/") || low.endsWith("termsandconditions.aspx")) {
				String html = page(low, r);
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "Not found" : html).getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject reply = api(low, r);
				if (reply == null)
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parse(String s, String charset, Req r) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			r.p.put(k.toLowerCase(), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Every JSON reply is HTTP 200 with the envelope; a refusal or a bad request is Result 0. A path no service answers gives null (HTTP 404). */
	private synchronized JSONObject api(String path, Req r) throws JSONException {
		String m = r.get("method").toLowerCase();
		JSONObject env = r.top;
		try {
			Object o;
			if (path.equals("/hotels/hotels.ashx"))
				o = m.equals("getcities") ? cities() : m.equals("search") ? hotelSearch(r, false) : m.equals("getfeaturedhotels") ? hotelSearch(r, true)
					: m.equals("gethoteldetails") ? hotelDetails(r) : m.equals("confirmbook") ? hotelBook(r) : m.equals("cancelbooking") ? cancel(r, 2) : unknown(m);
			else if (path.equals("/cars/cars.ashx"))
				o = m.equals("getbranches") ? branches() : m.equals("checkavailability") ? carAvailability(r) : m.equals("getadditionalproductdetails") ? carProducts(r)
					: m.equals("getquote") ? carQuote(r, false) : m.equals("book") ? carQuote(r, true) : m.equals("cancelbooking") ? cancel(r, 3) : unknown(m);
			else if (path.equals("/flights/flights.ashx"))
				o = m.equals("search") ? flightSearch(r) : m.equals("price") ? flightPrice(r) : m.equals("book") ? flightBook(r)
					: m.equals("change") ? flightChange(r) : m.equals("cancel") ? cancel(r, 1) : unknown(m);
			else if (path.equals("/checkin/checkin.ashx")) {
				env.put("MobileCheckinUrl", base + "/web/MobileCheckin.aspx");
				o = m.equals("getseats") ? seats(r) : m.equals("checkin") ? checkin(r) : unknown(m);
			} else if (path.equals("/users/login.ashx"))
				o = login(r);
			else if (path.equals("/users/deviceauthorization.ashx"))
				o = authorise(r);
			else if (path.equals("/users/search.ashx"))
				o = m.equals("searchusers") ? searchUsers(r) : unknown(m);
			else if (path.equals("/mytrips/mytrips.ashx"))
				o = m.equals("getall") ? myTrips(r) : unknown(m);
			else
				return null;
			env.put("Result", 1).put("ErrorMessage", "").put("FriendlyErrorMessage", "").put("Object", o);
		} catch (Refused e) {
			env.put("Result", 0).put("ErrorMessage", e.getMessage()).put("FriendlyErrorMessage", e.friendly).put("Object", JSONObject.NULL);
		} catch (Exception e) {
			env.put("Result", 0).put("ErrorMessage", "BadRequestException: " + e).put("FriendlyErrorMessage", "The request could not be processed").put("Object", JSONObject.NULL);
		}
		return env;
	}

	private static Object unknown(String method) throws Refused {
		throw new Refused("UnknownMethodException: " + method, "This service is not available");
	}

	// ---- helpers

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		return o;
	}

	private static SimpleDateFormat fmt(String pattern, TimeZone tz) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(tz);
		return f;
	}

	/** Times the app reads back (MyTripHandler, FlightHandler): GMT+2 wall clock. */
	private static String out(Date d) {
		return fmt("yyyy-MM-dd'T'HH:mm:ss", SAST).format(d);
	}

	/** Dates the app posts are formatted in the device's zone, which is this JVM's under test. */
	private static Date local(String s, String pattern) throws Exception {
		return fmt(pattern, TimeZone.getDefault()).parse(s);
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Object[] row(Object[][] table, int col, Object key) {
		for (Object[] row : table)
			if (String.valueOf(row[col]).equalsIgnoreCase(String.valueOf(key)))
				return row;
		return null;
	}

	private static Object[] user(String email) {
		return row(USERS, 0, email.trim());
	}

	/** The device a booking belongs to: the posted device id, else the device the auth token was issued to. */
	private String device(Req r) {
		String d = r.get("deviceId");
		String[] t = tokens.get(r.token);
		return !d.isEmpty() ? d : t != null ? t[1] : null;
	}

	/** A new confirmed booking of the type (1 flight, 2 hotel, 3 car). */
	private Booking add(int type, String device, String key, Date from, Date to) {
		Booking b = new Booking();
		b.id = nextId++;
		b.type = type;
		b.status = 2;
		b.device = device;
		b.key = key;
		b.from = from;
		b.to = to;
		bookings.add(b);
		return b;
	}

	private Booking booking(Req r, int type) throws Refused {
		int id = Integer.parseInt(r.get("bookingId"));
		for (Booking b : bookings)
			if (b.id == id && b.type == type)
				return b;
		throw new Refused("BookingNotFoundException: " + id, "We could not find this booking");
	}

	private Object cancel(Req r, int type) throws Refused {
		Booking b = booking(r, type);
		if (b.status == 3)
			throw no("This booking has already been cancelled");
		b.status = 3;
		return JSONObject.NULL;
	}

	private static boolean overlaps(Booking b, Date from, Date to) {
		return b.status != 3 && b.from.before(to) && from.before(b.to);
	}

	// ---- hotels

	private JSONArray cities() throws JSONException {
		JSONArray a = new JSONArray();
		for (Object[] c : CITIES)
			a.put(o("CityCode", c[0], "CityName", c[1]));
		return a;
	}

	/** Rate of one room for the session's stay: Friday and Saturday nights cost 15% more; promo hotels give every third night free. */
	private static int stayRate(Object[] hotel, Object[] room, Date in, Date out) {
		double total = 0;
		Calendar c = Calendar.getInstance();
		c.setTime(in);
		for (int night = 0; c.getTime().before(out); night++, c.add(Calendar.DATE, 1)) {
			int dow = c.get(Calendar.DAY_OF_WEEK);
			if (hotel[9] == null || night % 3 != 2)
				total += (Integer) hotel[7] * (Double) room[3] * (dow == Calendar.FRIDAY || dow == Calendar.SATURDAY ? 1.15 : 1);
		}
		return (int) Math.round(total);
	}

	private static int nights(Date in, Date out) {
		return (int) Math.round((out.getTime() - in.getTime()) / (double) DAY);
	}

	private List<Object[]> roomsFree(Object[] hotel, Date in, Date out, int rooms) {
		List<Object[]> list = new ArrayList<Object[]>();
		for (Object[] room : ROOMS) {
			int free = (Integer) room[5];
			for (Booking b : bookings)
				if (b.type == 2 && overlaps(b, in, out))
					for (String k : b.key.split(" "))
						free -= k.equals(hotel[0] + "/" + room[1]) ? 1 : 0;
			if (((Integer) hotel[4] >= 4 || !room[1].equals("STE")) && free >= rooms)
				list.add(room);
		}
		return list;
	}

	private Object hotelSearch(Req r, boolean featured) throws Exception {
		Object[] city = featured ? null : row(CITIES, 0, r.get("cityCode"));
		if (city == null)
			city = row(CITIES, 1, r.get("city"));
		if (city == null)
			throw new Refused("CityNotFoundException: " + r.get("city"), "We have no hotels in " + r.get("city") + " yet");
		Date in, out;
		int rooms = 1;
		if (featured) {
			// tonight, or tomorrow night from 16:00, as the home screen shows
			Calendar c = Calendar.getInstance();
			boolean late = c.get(Calendar.HOUR_OF_DAY) >= 16;
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DATE, late ? 1 : 0);
			in = c.getTime();
			c.add(Calendar.DATE, 1);
			out = c.getTime();
		} else {
			in = local(r.get("checkinDate"), "yyyy-MM-dd");
			out = local(r.get("checkoutDate"), "yyyy-MM-dd");
			rooms = r.num("numberOfRooms");
			if (!out.after(in))
				throw no("The check-out date must be after the check-in date");
			if (rooms < 1)
				throw no("Please choose at least one room");
		}
		String session = "S" + nextId++;
		sessions.put(session, new Object[] { city, in, out, rooms });
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object[] h : HOTELS) {
			List<Object[]> free = roomsFree(h, in, out, rooms);
			if (!h[1].equals(city[0]) || free.isEmpty() || !((String) h[2]).toLowerCase().contains(r.get("hotelName").toLowerCase()))
				continue;
			double distance = Math.round(km((Double) city[2], (Double) city[3], (Double) h[5], (Double) h[6]) * 10) / 10.0;
			found.add(o("ID", "TBO-" + h[0], "HotelIndex", h[0], "Title", h[2], "Supplier", "TBO", "IconName", "", "Picture", base + "/images/hotels/" + h[0] + "-1.png",
				"Description", h[4] + "-star hotel at " + h[3], "Has_Promo", h[9] != null, "PromoDescription", h[9] == null ? "" : h[9],
				"Price", (double) Math.round(stayRate(h, free.get(0), in, out) / (double) nights(in, out)), "price_type", "avg per night", "Telephone", h[8], "Address", h[3],
				"HotelRation", h[4], "TripAdvisorRating", Math.min(5, (Integer) h[4] - (Integer) h[0] % 2 + 1), "Rating", h[4], "Distance", distance,
				"Latitude", h[5], "Longitude", h[6], "Provider", "TBO"));
		}
		// featured: best graded first; search: cheapest first
		found.sort((a, b) -> featured ? b.optInt("Rating") - a.optInt("Rating") : Double.compare(a.optDouble("Price"), b.optDouble("Price")));
		int max = r.get("numberOfResults").isEmpty() ? found.size() : Math.min(found.size(), r.num("numberOfResults"));
		r.top.put("SessionId", session).put("moreAvailable", max < found.size());
		return new JSONArray(found.subList(0, max));
	}

	private Object hotelDetails(Req r) throws Exception {
		Object[] s = sessions.get(r.get("sessionId"));
		if (s == null)
			throw new Refused("SessionExpiredException", "Your search has expired, please search again");
		Object[] h = row(HOTELS, 0, r.get("index"));
		if (h == null || !h[1].equals(((Object[]) s[0])[0]))
			throw new Refused("HotelNotFoundException: " + r.get("index"), "This hotel is not part of your search");
		Date in = (Date) s[1], out = (Date) s[2];
		JSONArray pictures = new JSONArray(), roomList = new JSONArray();
		String[] captions = { "Exterior", "Lobby", "Room" };
		for (int i = 0; i < 3; i++)
			pictures.put(o("url", base + "/images/hotels/" + h[0] + "-" + (i + 1) + ".png", "dimensions", "64x48", "title", h[2], "caption", captions[i]));
		List<Object[]> free = roomsFree(h, in, out, (Integer) s[3]);
		JSONArray facilities = new JSONArray();
		for (String name : ((String) h[10]).split(","))
			facilities.put(o("name", name, "data", new JSONArray().put(name)));
		for (Object[] room : free)
			roomList.put(o("RoomIndex", room[0], "RoomTypeName", room[2], "RoomTypeCode", room[1], "main_bed_type", room[4], "configuration", "1 x " + room[4],
				"price_includes", "Breakfast for two", "Rate", o("TotalRate", stayRate(h, room, in, out)),
				"Amenities", new JSONArray().put("Wi-Fi").put("Air conditioning").put(room[1].equals("STD") ? "Shower" : "Bath and shower")));
		return o("id", "TBO-" + h[0], "name", h[2], "description", h[4] + "-star hotel at " + h[3] + ". Call " + h[8] + ".",
			"from_price", String.valueOf(free.isEmpty() ? 0 : stayRate(h, free.get(0), in, out) / nights(in, out)), "price_type", "per unit",
			"has_special", h[9] != null, "tgcsa_grading", h[4], "view_url", "", "booking_url", "", "check_in_from", "14:00", "check_in_until", "22:00",
			"check_out_by", "10:00", "ages_welcome_above", 0, "tripadvisor_url", "", "tripadvisor_location_id", 0, "Pictures", pictures, "RoomDetails", roomList,
			"facilities", facilities);
	}

	private Object hotelBook(Req r) throws Exception {
		Object[] s = sessions.get(r.get("sessionId"));
		if (s == null)
			throw new Refused("SessionExpiredException", "Your search has expired, please search again");
		Object[] h = row(HOTELS, 0, r.get("hotelIndex"));
		if (h == null || !h[1].equals(((Object[]) s[0])[0]))
			throw no("This hotel is not part of your search");
		Date in = local(r.get("checkInDate"), "yyyy-MM-dd"), out = local(r.get("checkOutDate"), "yyyy-MM-dd");
		JSONArray guests = new JSONArray(r.get("roomGuests"));
		JSONObject lead = guests.length() > 0 ? guests.getJSONObject(0) : new JSONObject();
		if (!out.after(in))
			throw no("The check-out date must be after the check-in date");
		if (lead.optString("FirstName").trim().isEmpty() || lead.optString("LastName").trim().isEmpty())
			throw no("Please enter the guest's name and surname");
		if (!lead.optString("Email").contains("@"))
			throw no("Please enter a valid e-mail address");
		// one room for each RoomIndex the guests name, of its RoomTypeCode
		Map<Integer, Object[]> named = new HashMap<Integer, Object[]>();
		for (int i = 0; i < guests.length(); i++) {
			JSONObject guest = guests.getJSONObject(i);
			named.put(guest.optInt("RoomIndex"), row(ROOMS, 1, guest.optString("RoomTypeCode")));
		}
		if (named.isEmpty())
			throw no("This room is no longer available for your dates");
		String key = "";
		int total = 0;
		for (Object[] room : named.values()) {
			if (room == null || !roomsFree(h, in, out, 1).contains(room))
				throw no("This room is no longer available for your dates");
			key += " " + h[0] + "/" + room[1];
			total += stayRate(h, room, in, out);
		}
		Object[] room = named.get(lead.optInt("RoomIndex"));
		Booking b = add(2, device(r), key.trim(), in, out);
		b.number = String.valueOf(b.id);
		b.info = o("ID", b.id, "Title", lead.optString("Title"), "FirstName", lead.optString("FirstName"), "Surname", lead.optString("LastName"),
			"Email", lead.optString("Email"), "StartDate", out(in), "EndDate", out(out), "TotalGuests", guests.length(), "EstablishmentID", h[0],
			"RateID", room[0], "TravelGroundRefKey", b.number, "TotalPrice", total,
			"EstablishmentInfo", o("Name", h[2], "PhysicalAddress", h[3], "Latitude", h[5], "Longitude", h[6]));
		return o("BookingID", b.id, "BookingNumber", b.number);
	}

	// ---- cars

	private JSONArray branches() throws JSONException {
		JSONArray a = new JSONArray();
		for (Object[] b : BRANCHES)
			a.put(o("BranchCode", b[0], "BranchName", b[1], "MetroCode", b[2], "MetroDesc", b[3], "ProvinceCode", b[4], "ProvinceDesc", b[5],
				"PhoneNumberFormatted", b[6], "Provider", "Budget", "Country", "South Africa"));
		return a;
	}

	private static Object[] branch(String code) throws Refused {
		Object[] b = row(BRANCHES, 0, code);
		if (b == null)
			throw new Refused("BranchNotFoundException: " + code, "Please choose a branch from the list");
		return b;
	}

	/** Daily rate of a group: a week or more costs 15% less a day. */
	private static int dailyRate(Object[] group, int days) {
		return (int) Math.round((Integer) group[2] * (days >= 7 ? 0.85 : 1));
	}

	private int carsFree(Object[] branch, Object[] group, Date from, Date to) {
		int free = (Integer) group[7];
		for (Booking b : bookings)
			if (b.type == 3 && b.key.equals(branch[0] + "/" + group[0]) && overlaps(b, from, to))
				free--;
		return free;
	}

	private Object carAvailability(Req r) throws Exception {
		Object[] pickup = branch(r.get("pickupBranchCode"));
		branch(r.get("dropoffBranchCode"));
		Date from = local(r.get("pickupDateTime"), "yyyy-MM-dd HH:mm:ss"), to = local(r.get("dropoffDateTime"), "yyyy-MM-dd HH:mm:ss");
		if (!to.after(from))
			throw no("The drop-off time must be after the pick-up time");
		int days = (int) Math.max(1, (to.getTime() - from.getTime() + DAY - 1) / DAY);
		JSONArray charges = new JSONArray();
		for (Object[] g : GROUPS)
			if (carsFree(pickup, g, from, to) > 0)
				charges.put(o("VehicleGrp", g[0], "VehicleGrpDesc", g[1], "VehicleGrpStatus", "Available", "StandardCover", dailyRate(g, days),
					"SuperCover", dailyRate(g, days) + 120, "FreeKMS", days >= 3 ? 0 : 200, "CarImageUrl", base + "/images/cars/" + g[0] + ".png",
					"NumberOfPeople", g[3], "NumberOfDoors", g[4], "LuggageDescription", g[5], "Aircon", "Yes", "GearboxDescription", g[6]));
		return o("Rates", new JSONArray().put(o("RateCode", "RET", "RateDescription", "Retail rate with standard cover", "Charges", charges)));
	}

	private Object carProducts(Req r) throws Exception {
		Object[] b = branch(r.get("pickupBranchCode"));
		JSONArray a = new JSONArray();
		for (Object[] p : PRODUCTS)
			if (!p[0].equals("WIFI") || ((String) b[0]).endsWith("A"))
				a.put(o("ProductType", p[1], "ProductCode", p[0], "ProductDescription", p[2], "Price", p[3]));
		return o("BookingProducts", a);
	}

	/** Quote lines: rental, each product a day, the contract fee and a one-way fee when the branches differ. */
	private Object carQuote(Req r, boolean book) throws Exception {
		Object[] pickup = branch(r.get("pickupBranchCode")), dropoff = branch(r.get("dropoffBranchCode"));
		Object[] g = row(GROUPS, 0, r.get("vehicleGroup"));
		Date from = local(r.get("pickupDateTime"), "yyyy-MM-dd HH:mm:ss"), to = local(r.get("dropoffDateTime"), "yyyy-MM-dd HH:mm:ss");
		if (g == null || !r.get("rateCode").equals("RET"))
			throw no("Please choose a vehicle from the results");
		if (!to.after(from))
			throw no("The drop-off time must be after the pick-up time");
		if (!r.get("email").contains("@"))
			throw no("Please enter a valid e-mail address");
		if (book && carsFree(pickup, g, from, to) < 1)
			throw no("This vehicle group is no longer available, please search again");
		int days = (int) Math.max(1, (to.getTime() - from.getTime() + DAY - 1) / DAY), rate = dailyRate(g, days);
		JSONArray lines = new JSONArray();
		lines.put(line("TimeAndDistance", g[1], rate, days * rate));
		int total = days * rate;
		List<String> codes = new ArrayList<String>();
		for (String code : r.get("productCodes").split(",")) {
			Object[] p = row(PRODUCTS, 0, code);
			if (p != null && (!p[0].equals("WIFI") || ((String) pickup[0]).endsWith("A"))) {
				lines.put(line("Product", p[2], (Integer) p[3], days * (Integer) p[3]));
				total += days * (Integer) p[3];
				codes.add((String) p[0]);
			}
		}
		boolean oneWay = !pickup[0].equals(dropoff[0]);
		int fees = 60 + (oneWay ? 750 : 0);
		lines.put(line("Fee", "Contract fee", 0, 60));
		if (oneWay)
			lines.put(line("Fee", "One-way fee", 0, 750));
		int quote = 7100000 + nextId++;
		JSONObject q = o("QuoteNumber", quote, "QuoteDuration", days, "GrandTotal", total + fees, "PickupBranch", pickup[1], "PickupDateTime", out(from),
			"DropoffBranch", dropoff[1], "DropoffDateTime", out(to), "VehicleGroup", g[0], "RateCode", "RET", "Email", r.get("email"), "QuoteLines", lines);
		if (book) {
			Object[] u = user(r.get("email"));
			Booking b = add(3, device(r), pickup[0] + "/" + g[0], from, to);
			b.number = "CB" + quote;
			b.info = o("ID", b.id, "Provider", "Budget", "PickupDateTime", out(from), "DropoffDateTime", out(to), "VehicleGroup", g[0],
				"VehicleGroupDescription", g[1], "RateCode", "RET", "Email", r.get("email"), "Title", u == null ? "" : ((String) u[1]).replace(".", ""),
				"Initials", u == null ? "" : ((String) u[2]).substring(0, 1), "FirstName", u == null ? "" : u[2], "Surname", u == null ? "" : u[3],
				"ContactName", "", "ContactPhoneNumber", u == null ? "" : u[5], "VoucherNumber", 40000000 + b.id, "ProductCodes", String.join(",", codes),
				"PickupBranchCode", pickup[0], "PickupBranchName", pickup[1], "DropoffBranchCode", dropoff[0], "DropoffBranchName", dropoff[1]);
		}
		return q;
	}

	private static JSONObject line(String type, Object description, int unit, int total) throws JSONException {
		return o("ChargeType", type, "ProductDescription", description, "UnitCharge", unit, "UnitChargeDescription", unit > 0 ? "per day" : "",
			"RateDescription", "Retail rate with standard cover", "Total", total, "QuoteNil", "", "IncludeInGrandTotal", true);
	}

	// ---- flights

	private static double km(String from, String to) {
		double[] a = AIRPORTS.get(from), b = AIRPORTS.get(to);
		return km(a[0], a[1], b[0], b[1]);
	}

	/** The day's flights between two airports, at SAST times; flight numbers follow the route and slot. */
	private static List<Itin> schedule(String from, String to, Date day) {
		List<Itin> list = new ArrayList<Itin>();
		for (int ri = 0; ri < ROUTES.length; ri++) {
			String[] route = ROUTES[ri].split(" ");
			int dir = route[0].equals(from) && route[1].equals(to) ? 0 : route[1].equals(from) && route[0].equals(to) ? 1 : -1;
			if (dir < 0)
				continue;
			String[] airlines = route[2].split(",");
			int minutes = 5 * Math.round((25 + (float) km(from, to) / 12.5f) / 5);
			for (int i = 0; i < airlines.length; i++) {
				Itin it = new Itin();
				it.from = from;
				it.to = to;
				it.airline = airlines[i];
				it.number = String.valueOf(101 + ri * 12 + i * 2 + dir);
				it.dep = new Date(day.getTime() + 5 * ((360 + i * 840 / airlines.length + dir * 45) / 5) * 60000L);
				it.arr = new Date(it.dep.getTime() + minutes * 60000L);
				list.add(it);
			}
		}
		return list;
	}

	private int booked(String flightKey) {
		int n = 0;
		for (Booking b : bookings)
			if (b.type == 1 && b.status != 3 && b.itin.key().equals(flightKey))
				n += b.pax.size();
		return n;
	}

	/**
	 * One passenger's {base fare, taxes}: distance and airline set the base, which rises 15% at peak
	 * hours (06-09, 16-19), 40% inside 3 days or 15% inside 14 days, and 4% for each seat sold.
	 */
	private int[] fare(Itin it) {
		int i = AIRLINE_FACTORS.indexOf(it.airline);
		double f = (350 + 0.85 * km(it.from, it.to)) * Double.parseDouble(AIRLINE_FACTORS.substring(i + 2).split(" ")[0]);
		int hour = Integer.parseInt(fmt("H", SAST).format(it.dep));
		long ahead = (it.dep.getTime() - System.currentTimeMillis()) / DAY;
		f *= ((hour >= 6 && hour < 9) || (hour >= 16 && hour < 19) ? 1.15 : 1) * (ahead < 3 ? 1.4 : ahead < 14 ? 1.15 : 1) * (1 + 0.04 * booked(it.key()));
		int fare = (int) Math.round(f);
		return new int[] { fare, Math.round(fare * 0.14f) + 190 };
	}

	/**
	 * A repeat of a search already answered, without waitForFreshResults, gets the earlier lists
	 * flagged IsExpiredFlights; otherwise fresh lists with new itinerary ids.
	 */
	private Object flightSearch(Req r) throws Exception {
		String from = r.get("from").toUpperCase(), to = r.get("to").toUpperCase();
		if (!AIRPORTS.containsKey(from) || !AIRPORTS.containsKey(to))
			throw new Refused("AirportNotFoundException: " + from + "-" + to, "We do not fly to or from this airport");
		if (from.equals(to))
			throw no("The departure and arrival airports must differ");
		int pax = r.num("passengers");
		if (pax < 1 || pax > 9)
			throw no("Between 1 and 9 passengers can book together");
		boolean isReturn = r.get("isReturn").equals("1");
		Date day = fmt("yyyy-MM-dd", SAST).parse(r.get("departDate"));
		Date back = isReturn ? fmt("yyyy-MM-dd", SAST).parse(r.get("returnDate")) : null;
		if (isReturn && back.before(day))
			throw no("The return date cannot be before the departure date");
		String key = from + to + r.get("departDate") + r.get("returnDate");
		JSONArray lists = searches.get(key);
		if (lists != null && !r.get("waitForFreshResults").equals("1")) {
			lists = new JSONArray(lists.toString());
			for (int i = 0; i < lists.length(); i++)
				lists.getJSONObject(i).put("IsExpiredFlights", true);
			return lists;
		}
		lists = new JSONArray().put(flightList(from, to, day, false));
		if (isReturn)
			lists.put(flightList(to, from, back, true));
		searches.put(key, lists);
		return lists;
	}

	private JSONObject flightList(String from, String to, Date day, boolean isReturn) throws JSONException {
		JSONArray flights = new JSONArray();
		for (Itin it : schedule(from, to, day)) {
			it.id = nextId++;
			it.ret = isReturn;
			itins.put(it.id, it);
			int[] f = fare(it);
			flights.put(o("ItineraryID", it.id, "AirlineCode", it.airline, "FlightNumber", it.number, "DepartureDateTime", out(it.dep),
				"ArrivalDateTime", out(it.arr), "TotalFare", f[0] + f[1]));
		}
		return o("IsReturnResponse", isReturn, "IsExpiredFlights", false, "Flights", flights);
	}

	/** Prices each itinerary (-1 = none) for all passengers and holds the fare under a transaction id for Book or Change. */
	private Object flightPrice(Req r) throws Exception {
		int pax = r.num("passengers");
		if (pax < 1 || pax > 9)
			throw no("Between 1 and 9 passengers can book together");
		JSONArray a = new JSONArray();
		String correlation = "C" + nextId++;
		for (String k : new String[] { "departItineraryId", "returnItineraryId" }) {
			if (r.num(k) == -1)
				continue;
			Itin it = itins.get(r.num(k));
			if (it == null)
				throw new Refused("ItineraryNotFoundException: " + r.get(k), "This flight is no longer available, please search again");
			int[] f = fare(it);
			String tx = "TX" + nextId++;
			fares.put(tx, new Object[] { it, pax });
			a.put(o("TransactionIdentifier", tx, "CorrelationID", correlation, "BaseFare", f[0] * pax, "TotalTax", f[1] * pax,
				"TotalFare", (f[0] + f[1]) * pax, "IteneraryID", it.id, "IsReturnResponse", it.ret));
		}
		return a;
	}

	private Itin priced(JSONObject item, int passengers) throws Refused {
		Object[] f = fares.get(item.optString("TransactionIdentifier"));
		if (f == null || ((Itin) f[0]).id != item.optInt("IteneraryID") || (passengers > 0 && (Integer) f[1] != passengers))
			throw new Refused("TransactionNotFoundException: " + item.optString("TransactionIdentifier"), "Your fare has expired, please search again");
		return (Itin) f[0];
	}

	/** A card must pass the Luhn check, not be expired and carry a CVV; without a card the fare goes on the signed-in user's account. */
	private void pay(Req r) throws Exception {
		String card = r.get("cardNumber").replace(" ", "");
		if (card.isEmpty()) {
			// No money moves in this stub. A card only has to pass the Luhn, expiry, security-code
			// and name checks below, and with no card number any token this server has issued is
			// accepted as paying on the account. A real payment step would charge the card or the
			// account.
			if (!tokens.containsKey(r.token))
				throw no("Please enter your card details");
			return;
		}
		int sum = 0;
		for (int i = 0; i < card.length(); i++) {
			int d = card.charAt(card.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		if (!card.matches("\\d{13,19}") || sum % 10 != 0)
			throw new Refused("PaymentDeclinedException: card number", "Your card was declined: the card number is not valid");
		Calendar expiry = Calendar.getInstance();
		expiry.setTime(fmt("MM/yyyy", TimeZone.getDefault()).parse(r.get("expiryDate")));
		expiry.add(Calendar.MONTH, 1);
		if (expiry.getTime().before(new Date()))
			throw new Refused("PaymentDeclinedException: expired", "Your card was declined: the card has expired");
		if (r.num("securityCode") <= 0 || r.get("nameOnCard").isEmpty())
			throw new Refused("PaymentDeclinedException: cvv", "Your card was declined: check the name and security code");
	}

	/** One booking (PNR) per itinerary; each passenger gets an e-ticket. */
	private Object flightBook(Req r) throws Exception {
		JSONArray items = new JSONArray(r.get("itineraries")), people = new JSONArray(r.get("passengers"));
		if (items.length() == 0)
			throw no("Please choose a flight");
		List<Itin> legs = new ArrayList<Itin>();
		for (int i = 0; i < items.length(); i++)
			legs.add(priced(items.getJSONObject(i), people.length()));
		for (int i = 0; i < people.length(); i++)
			if (people.getJSONObject(i).optString("Name").trim().isEmpty() || people.getJSONObject(i).optString("Surname").trim().isEmpty())
				throw no("Please enter the name and surname of passenger " + (i + 1));
		pay(r);
		JSONArray a = new JSONArray();
		for (int i = 0; i < legs.size(); i++) {
			fares.remove(items.getJSONObject(i).optString("TransactionIdentifier"));
			Booking b = add(1, device(r), null, null, null);
			b.itin = legs.get(i);
			long n = b.id * 7919L + 104729L;
			b.number = "";
			for (int c = 0; c < 6; c++, n /= 26)
				b.number += (char) ('A' + n % 26);
			for (int x = 0; x < people.length(); x++) {
				JSONObject p = people.getJSONObject(x);
				Pax pax = new Pax();
				pax.id = nextId++;
				pax.title = p.optString("Title");
				pax.name = p.optString("Name");
				pax.surname = p.optString("Surname");
				pax.email = p.optString("Email");
				pax.phone = p.optString("Telephone");
				pax.ticket = String.format("083%010d", pax.id * 37L);
				b.pax.add(pax);
			}
			a.put(o("BookingFlightID", b.id, "PNR", b.number, "PaymentStatus", 1, "IsReturnResponse", b.itin.ret ? 1 : 0));
		}
		return a;
	}

	/** Moves the booking onto the newly priced flight; it stays "change pending" and its seats are released. */
	private Object flightChange(Req r) throws Exception {
		Booking b = booking(r, 1);
		if (!b.number.equals(r.get("bookingNumber")))
			throw no("The booking number does not match this booking");
		if (b.status == 3)
			throw no("This booking has been cancelled");
		if (b.status == 4)
			throw no("There is already a change request pending");
		JSONArray items = new JSONArray(r.get("itineraries"));
		if (items.length() != 1)
			throw no("Please choose one new flight");
		Itin it = priced(items.getJSONObject(0), b.pax.size());
		fares.remove(items.getJSONObject(0).optString("TransactionIdentifier"));
		b.itin = it;
		b.status = 4;
		for (Pax p : b.pax) {
			p.pass = null;
			p.seat = null;
		}
		return JSONObject.NULL;
	}

	// ---- check-in

	private Object[] passenger(String id) throws Refused {
		for (Booking b : bookings)
			for (Pax p : b.pax)
				if (String.valueOf(p.id).equals(id.trim()))
					return new Object[] { b, p };
		throw new Refused("PassengerNotFoundException: " + id, "We could not find this passenger");
	}

	/** Seat map of the passenger's flight: "row+column" -> SS status; taken seats are 0. */
	private Map<String, Integer> seatMap(Booking b, Pax self, JSONArray out) throws JSONException {
		boolean small = b.itin.airline.equals("XZ") || b.itin.airline.equals("4Z");
		String cols = small ? "ABCD" : "ABCDEF";
		int[] types = small ? new int[] { 2, 1, 1, 2 } : new int[] { 2, 0, 1, 1, 0, 2 };
		Set<String> taken = new HashSet<String>();
		for (Booking other : bookings)
			if (other.type == 1 && other.status != 3 && other.itin.key().equals(b.itin.key()))
				for (Pax p : other.pax)
					if (p.seat != null && p != self)
						taken.add(p.seat);
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int row = 1; row <= (small ? 18 : 30); row++)
			for (int c = 0; c < cols.length(); c++) {
				String seat = row + cols.substring(c, c + 1);
				// row 1 middles are blocked; about a third of the rest is sold to other travellers
				int status = !small && row == 1 && types[c] == 0 ? 2 : taken.contains(seat) || Math.abs((b.itin.key() + seat).hashCode()) % 3 == 0 ? 0 : 1;
				map.put(seat, status);
				if (out != null)
					out.put(o("RN", row, "C", cols.substring(c, c + 1), "SS", status, "ST", types[c]));
			}
		return map;
	}

	private static void checkinOpen(Booking b) throws Refused {
		if (b.status == 3)
			throw no("This booking has been cancelled");
		if (b.itin.dep.getTime() - System.currentTimeMillis() >= 25 * 3600000L)
			throw new Refused("CheckinNotOpenException", "Check-in opens 24 hours before departure");
	}

	private Object seats(Req r) throws Exception {
		Object[] bp = passenger(r.get("passengerId"));
		checkinOpen((Booking) bp[0]);
		JSONArray seats = new JSONArray();
		seatMap((Booking) bp[0], (Pax) bp[1], seats);
		boolean small = seats.length() == 18 * 4;
		return o("Seats", o("TotalRows", small ? 18 : 30, "TotalColumns", small ? 4 : 6, "Seats", seats));
	}

	/** Assigns each passenger the chosen seat and issues the boarding pass with a barcode URL. */
	private Object checkin(Req r) throws Exception {
		String[] ids = r.get("passengerid").split(","), chosen = r.get("seatNumber").toUpperCase().split(",");
		if (ids.length != chosen.length || r.get("passengerid").isEmpty())
			throw no("Please choose a seat for every passenger");
		List<Object[]> list = new ArrayList<Object[]>();
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < ids.length; i++) {
			Object[] bp = passenger(ids[i]);
			checkinOpen((Booking) bp[0]);
			Integer status = seatMap((Booking) bp[0], (Pax) bp[1], null).get(chosen[i].trim());
			if (status == null || status != 1 || !seen.add(chosen[i].trim()))
				throw new Refused("SeatNotAvailableException: " + chosen[i], "Seat " + chosen[i].trim() + " is not available, please choose another");
			list.add(bp);
		}
		JSONArray passes = new JSONArray();
		SimpleDateFormat hm = fmt("HH:mm", SAST);
		for (int i = 0; i < list.size(); i++) {
			Booking b = (Booking) list.get(i)[0];
			Pax p = (Pax) list.get(i)[1];
			p.seat = chosen[i].trim();
			p.pass = o("PassengerId", p.id, "SeatNumber", p.seat, "Gate", "A" + (1 + Integer.parseInt(b.itin.number) % 24),
				"BoardingTime", hm.format(new Date(b.itin.dep.getTime() - 35 * 60000L)), "BagDropOffClosingTime", hm.format(new Date(b.itin.dep.getTime() - 45 * 60000L)),
				"BoardingPassBarcodeUrl", base + "/checkin/barcode/" + p.ticket + ".png");
			passes.put(p.pass);
		}
		return o("BoardingInfoList", passes);
	}

	// ---- users

	private String issueToken(String email, String device) {
		String token = "AT" + Integer.toHexString((email + "|" + device + "|" + nextId++).hashCode()) + nextId;
		tokens.put(token, new String[] { email.toLowerCase(), device });
		return token;
	}

	/** A user signs in at once when marked so or already verified on this device; otherwise a PIN is "sent". */
	private Object login(Req r) throws Exception {
		String email = r.get("email").toLowerCase(), device = r.get("deviceId");
		Object[] u = user(email);
		if (u == null)
			throw new Refused("UserNotFoundException: no account for " + email, "We could not find an account for this e-mail address");
		if ((Boolean) u[6] || trusted.contains(email + "|" + device))
			return o("AuthToken", issueToken(email, device));
		// In this stub no PIN is sent anywhere, although the refusal says one was. The code that
		// authorise accepts is always the last six digits of the user's phone number in USERS.
		pinPending.put(device, email);
		throw new Refused("OTPRequiredException: one-time PIN sent to " + ((String) u[5]).substring(0, 3) + "*****", "We have sent a one-time PIN to your phone");
	}

	private Object authorise(Req r) throws Exception {
		String device = r.get("deviceId"), email = pinPending.get(device);
		Object[] u = email == null ? null : user(email);
		String phone = u == null ? "" : (String) u[5];
		if (u == null || !r.get("authCode").equals(phone.substring(phone.length() - 6)))
			throw new Refused("InvalidAuthCodeException", "This authorisation code is not valid");
		pinPending.remove(device);
		trusted.add(email + "|" + device);
		return o("AuthToken", issueToken(email, device));
	}

	private Object searchUsers(Req r) throws Exception {
		if (!tokens.containsKey(r.token))
			throw new Refused("NotAuthorisedException", "Please log in to import travellers");
		JSONArray a = new JSONArray();
		for (Object[] u : USERS)
			a.put(o("Title", u[1], "Name", u[2], "Surname", u[3], "Email", u[0], "DateOfBirth", u[4] == null ? null : u[4] + "T00:00:00", "PhoneNumber", u[5]));
		return a;
	}

	// ---- my trips

	/** The device's bookings; bookings made with no device known yet are claimed by the first device to ask. */
	private Object myTrips(Req r) throws Exception {
		String device = r.get("deviceID");
		if (device.isEmpty())
			throw no("No device given");
		JSONArray a = new JSONArray();
		for (Booking b : bookings) {
			if (b.device == null)
				b.device = device;
			if (!b.device.equals(device))
				continue;
			JSONObject trip = o("ID", b.id, "BookingType", b.type, "BookingStatus", b.status, "BookingNumber", b.number,
				"CreationDate", out(b.type == 1 ? b.itin.dep : b.from));
			if (b.type == 2)
				trip.put("AccommodationInfo", b.info);
			else if (b.type == 3)
				trip.put("CarBookingInfo", b.info);
			else {
				trip.put("FlightInfoList", new JSONArray().put(o("DepartureDate", out(b.itin.dep), "ArrivalDate", out(b.itin.arr), "DepartingAirportName", b.itin.from,
					"ArrivalAirportName", b.itin.to, "FlightNumber", b.itin.number, "AirlineName", b.itin.airline)));
				JSONArray pax = new JSONArray();
				for (Pax p : b.pax)
					pax.put(o("PassengerID", p.id, "PassengerTitle", p.title, "PassengerName", p.name, "PassengerSurname", p.surname, "PassengerEmail", p.email,
						"PassengerTelephone", p.phone, "PassengerETicketReference", p.ticket).putOpt("BoardingPassInfo", p.pass));
				trip.put("PassengerInfoList", pax);
			}
			a.put(trip);
		}
		return a;
	}

	// ---- pages and pictures

	private String page(String path, Req r) {
		String body;
		if (path.endsWith("termsandconditions.aspx"))
			body = "<h1>Terms and Conditions</h1><p>Fares, rates and quotes are in South African rand and include VAT.</p>"
				+ "<p>Flights: changes are subject to the fare difference; cancelled tickets are refunded less a fee of R350 a passenger.</p>"
				+ "<p>Hotels: bookings may be cancelled free of charge until 48 hours before check-in.</p>"
				+ "<p>Car hire: the driver must hold a valid licence; a one-way fee applies between branches.</p>";
		else if (path.endsWith("mobilecheckin.aspx"))
			body = "<h1>Mobile check-in</h1><p>Check-in opens 24 hours before departure. Have your e-ticket number ready.</p>";
		else
			return null;
		return "<html><head><meta charset=\"utf-8\"><title>Booking</title></head><body>" + body + "<p><small>" + r.get("platform") + " " + r.get("version")
			+ "</small></p></body></html>";
	}

	/** Hotel and car pictures: a solid colour taken from the name; barcodes: bars from the e-ticket of a checked-in passenger. */
	private byte[] image(String path) throws IOException {
		// In this stub a hotel or car picture is one solid colour taken from the file name, not a
		// photograph. The barcode's bars come from the ticket number's hash and encode nothing a
		// scanner could read back.
		String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
		if (path.startsWith("/checkin/barcode/")) {
			synchronized (this) {
				boolean issued = false;
				for (Booking b : bookings)
					for (Pax p : b.pax)
						issued |= p.pass != null && p.ticket.equals(name);
				if (!issued)
					return null;
			}
			final int bits = name.hashCode();
			return png(120, 40, (x, y) -> (x / 4 % 2 == 0 || ((bits >> (x / 4 % 32)) & 1) == 1) ? 0x000000 : 0xFFFFFF);
		}
		if (!path.startsWith("/images/hotels/") && !path.startsWith("/images/cars/"))
			return null;
		final int colour = name.hashCode() & 0x7F7F7F | 0x404040;
		return png(64, 48, (x, y) -> colour);
	}

	private static byte[] png(int w, int h, IntBinaryOperator pixel) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				int c = pixel.applyAsInt(x, y);
				z.write(c >> 16);
				z.write(c >> 8);
				z.write(c);
			}
		}
		z.close();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return file.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
