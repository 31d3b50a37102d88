/*
 * Checks how MobileApi lays out requests and routes replies, with no server involved.
 * DefaultStringRequest is built directly so its URL can be read, and DefaultListener is fed raw
 * reply strings. Every outcome, success or error, lands in the one answers list, so that list's
 * order is the order the callbacks fired.
 */
package com.welvedex.ac.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.AppTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

/**
 * How requests are laid out and how replies are routed to the callers.
 */
public class NetworkRulesTest extends AppTestBase {
	/**
	 * Both listeners write here, so an error is told apart from a success only by its type,
	 * VolleyError or not.
	 */
	private final List<Object> answers = new ArrayList<Object>();
	private final Response.Listener<Object> listener = new Response.Listener<Object>() {
		@Override
		public void onResponse(Object response) {
			answers.add(response);
		}
	};
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			answers.add(error);
		}
	};

	@Test
	public void getSendsItsParametersInTheUrlAndPostInTheBody() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", "7");
		params.put("created", "a b");
		MobileApi api = MobileApi.getInstance();
		// The GET gets a copy, so the POST below is built from the map exactly as it was filled
		// here.
		String get = api.new DefaultStringRequest<Object>(Method.GET, "http://service.example/my_service/node",
				listener, errorListener, new HashMap<String, String>(params), true).getUrl();
		// The checks use contains rather than one exact URL because HashMap gives no fixed order
		// for the two parameters; the space in "a b" must come out as %20.
		assertTrue(get, get.startsWith("http://service.example/my_service/node?"));
		assertTrue(get, get.contains("uid=7") && get.contains("created=a%20b") && get.contains("&"));
		assertEquals("http://service.example/my_service/node", api.new DefaultStringRequest<Object>(Method.POST,
				"http://service.example/my_service/node", listener, errorListener, params, true).getUrl());
	}

	@Test
	public void repliesAreRoutedByTheirShape() {
		MobileApi.DefaultListener<Object> routing = MobileApi.getInstance().new DefaultListener<Object>(
				listener, errorListener, false);
		// The asserts read answers right after these calls, so each reply must be delivered before
		// onResponse returns. An error key turns an object into a VolleyError with that text, and
		// text that is not JSON passes through as a String.
		routing.onResponse("{\"error\":\"Mail taken\"}");
		routing.onResponse("{\"uid\":\"3\"}");
		routing.onResponse("[\"1\"]");
		routing.onResponse("ok");
		assertEquals("Mail taken", ((VolleyError) answers.get(0)).getMessage());
		assertEquals("3", ((org.json.JSONObject) answers.get(1)).optString("uid"));
		assertEquals("1", ((JSONArray) answers.get(2)).optString(0));
		assertEquals("ok", answers.get(3));
	}
}
