// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.io;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one way the stand-in's layers and tasks talk to a map server: an HTTP GET of
 * {@code <service url>[/<operation>]?<name>=<value>&...&f=json} whose answer is a JSON object.
 * Names and values are form-encoded (UTF-8, a space as '+'); a trailing '/' of the service URL
 * is dropped, and a query string already in it is kept in front of the parameters. Numbers are
 * plain decimals (no exponent, no trailing ".0"). It fails (throws) on a connection error, an HTTP status of 400
 * or more, a body that is not a JSON object, or a body of the form
 * {@code {"error": {"code": 400, "message": "..."}}}. It runs on the calling thread.
 * The map services here are plain HTTP: there is no HTTPS trust handling of its own (the
 * SelfSignedCertificateHandle listener is not asked).
 */
public final class JsonRequest {
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private JsonRequest() {
	}

	/** Sends the request; a null parameter value leaves that parameter out. */
	public static JSONObject get(String serviceUrl, String operation, Map<String, String> params) throws Exception {
		if (serviceUrl == null || serviceUrl.length() == 0) {
			throw new IOException("No service URL");
		}
		String base = serviceUrl;
		String query = "";
		int q = base.indexOf('?');
		if (q >= 0) {
			query = base.substring(q + 1);
			base = base.substring(0, q);
		}
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		if (operation != null) {
			base += "/" + operation;
		}
		StringBuilder sb = new StringBuilder(query);
		Map<String, String> all = new LinkedHashMap<String, String>(params);
		all.put("f", "json");
		for (Map.Entry<String, String> p : all.entrySet()) {
			if (p.getValue() == null) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		String url = base + "?" + sb;

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setRequestProperty("Accept", "application/json");
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			JSONObject json = new JSONObject(read(conn.getInputStream()));
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				throw new IOException("Server error " + error.optInt("code") + ": " + error.optString("message") + " (" + url + ")");
			}
			return json;
		} finally {
			conn.disconnect();
		}
	}

	/** A number as plain decimal text (no exponent), as the requests send it. */
	public static String number(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/** The wkid parameter value for a reference, null (left out) when it has none. */
	public static String wkid(SpatialReference sr) {
		return sr == null || sr.getID() == 0 ? null : Integer.toString(sr.getID());
	}

	/** The JSON value as text: strings as they are, numbers and booleans as their text, null for JSON null. */
	public static String text(Object value) {
		if (value == null || value == JSONObject.NULL) return null;
		if (value instanceof Integer || value instanceof Long) return value.toString();
		if (value instanceof Number) return number(((Number) value).doubleValue());
		return value.toString();
	}

	/** The members of a JSON object as text (see text). */
	public static Map<String, String> textMap(JSONObject json) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (json == null) return out;
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			out.put(key, text(json.opt(key)));
		}
		return out;
	}

	/** {"x","y"} a point; {"xmin","ymin","xmax","ymax"} an envelope; {"paths"} a polyline; {"rings"} a polygon. */
	public static Geometry geometry(JSONObject json) throws JSONException {
		if (json == null) return null;
		if (json.has("x")) return new Point(json.getDouble("x"), json.getDouble("y"));
		if (json.has("xmin")) return envelope(json);
		if (json.has("paths")) return new Polyline(parts(json.getJSONArray("paths")));
		if (json.has("rings")) return new Polygon(parts(json.getJSONArray("rings")));
		throw new JSONException("Unknown geometry: " + json);
	}

	public static Envelope envelope(JSONObject json) throws JSONException {
		return new Envelope(json.getDouble("xmin"), json.getDouble("ymin"), json.getDouble("xmax"), json.getDouble("ymax"));
	}

	private static List<double[]> parts(JSONArray array) throws JSONException {
		List<double[]> parts = new ArrayList<double[]>();
		for (int i = 0; i < array.length(); i++) {
			JSONArray coords = array.getJSONArray(i);
			double[] xy = new double[coords.length() * 2];
			for (int j = 0; j < coords.length(); j++) {
				xy[2 * j] = coords.getJSONArray(j).getDouble(0);
				xy[2 * j + 1] = coords.getJSONArray(j).getDouble(1);
			}
			parts.add(xy);
		}
		return parts;
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
