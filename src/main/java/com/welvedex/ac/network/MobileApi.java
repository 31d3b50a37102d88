/*
 * Wraps the app's HTTP calls to the remote service in one Volley-based singleton. Each public
 * endpoint method builds a URL and a string parameter map, then hands them to remoteApiRequest, or
 * to remoteFileUploadRequest for files. Plain requests take one of two paths. On the asynchronous
 * queue, DefaultListener parses the string reply into a JSONObject, JSONArray or raw string, and
 * DefaultErrorListener handles timeouts and auth failures first. On a second queue, the calling
 * thread waits on a RequestFuture and the reply is parsed inline. Every request reads the shared
 * Me singleton when it is built, adding uid and token parameters and a session Cookie header
 * unless the user is logged out.
 */
package com.welvedex.ac.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welvedex.ac.Constants;
import com.welvedex.ac.ConversationUtil;
import com.welvedex.ac.LoginActivity;
import com.welvedex.ac.R;
import com.welvedex.ac.WelveDexApplication;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.Me.Status;
import com.welvedex.ac.model.TripRecord;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.valvanix.framework.BaseApplication;
import me.valvanix.framework.util.JSONType;
import me.valvanix.framework.util.JSONType.JSON_TYPE;
import me.valvanix.framework.util.PreferenceWrapper;
import me.valvanix.framework.util.Tool;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileApi {

	/**
	 * Built eagerly when the class loads, so the BaseApplication instance must already exist
	 * before anything first touches MobileApi.
	 */
	private static final MobileApi mInstance = new MobileApi();
	private Context mContext;
	private RequestQueue mRequestQueue;
	/**
	 * Blocking requests get their own queue with its own dispatcher threads, so they never wait
	 * behind requests queued for the asynchronous path.
	 */
	private RequestQueue mSyncRequestQueue;

	public static MobileApi getInstance() {
		return mInstance;
	}

	private MobileApi() {
		// Turns on Volley's verbose logging process-wide, not just for these two queues.
		VolleyLog.DEBUG = true;
		mContext = BaseApplication.getInstance().getApplicationContext();
		mRequestQueue = Volley.newRequestQueue(mContext);
		mSyncRequestQueue = Volley.newRequestQueue(mContext);
	}

	/**
	 * Mutates the given map in place. The check looks only at uid, so a caller that supplies its
	 * own uid gets no token added either; third-party login, binding and the trip listing all do
	 * this. A logged-out user gets neither value.
	 */
	private void addDefaultParams(Map<String, String> params) {
		Me me = Me.getInstance();

		if (!params.containsKey("uid") && me.getStatus() != Status.Logout) {
			params.put("uid", me.userInfo.uid);
			params.put("token", me.token);
		}
	}

	/**
	 * Asynchronous, with error toasts on; for a logged-out user only mail and pass are posted.
	 */
	public void createUserByEmail(String email, String password,
			final Listener<JSONObject> response, final ErrorListener error) {

		remoteApiRequest(Method.POST,
				"https://service.example/my_service/user/createbymail",
				generalParams("mail", email, "pass", password),
				response, error, true, false);
	}

	public void loginByEmail(String email, String password,
			final Listener<JSONObject> response, final ErrorListener error) {

		remoteApiRequest(Method.POST,
				"https://service.example/my_service/user/loginbymail",
				generalParams("mail", email, "pass", password),
				response, error, true, false);
	}
	
	/**
	 * type is spliced into the path unencoded, so "x" gives ".../csna/x/callback/". Because uid is
	 * in the map, addDefaultParams adds nothing.
	 */
	public void loginByThird(final String type, final String uid, String token, final Listener<JSONObject> response,
			final ErrorListener error) {

		remoteApiRequest(Method.POST,
				"https://service.example/csna/" + type + "/callback/",
				generalParams("state", "1",
						"uid", uid,
						"mobile", "",
						"access_token", token), response, error, true, false);
	}
	
	/**
	 * The path uses the signed-in user's uid from Me, while the body's uid is the third-party one
	 * passed in. That body uid also stops addDefaultParams adding a token, so only the Cookie
	 * header identifies the session.
	 */
	public void bindThird(final String type, final String uid, final String token, final Listener<JSONObject> response,
			final ErrorListener error) {

		remoteApiRequest(Method.POST,
				"https://service.example/my_service/user/" + Me.getInstance().userInfo.uid + "/bind",
				generalParams("state", "3",
						"uid", uid,
						"mobile", "",
						"access_token", token,
						"csna", type), response, error, true, false);
	}
	
	/**
	 * Same endpoint as bindThird, with a different state value and no access_token.
	 */
	public void unbindThird(final String type, final String uid, final Listener<JSONObject> response,
			final ErrorListener error) {

		remoteApiRequest(Method.POST,
				"https://service.example/my_service/user/" + Me.getInstance().userInfo.uid + "/bind",
				generalParams("state", "5",
						"uid", uid,
						"mobile", "",
						"csna", type), response, error, true, false);
	}

	/**
	 * Pairs up alternating keys and values: ("a","1","b","2") gives {a=1, b=2}. A repeated key
	 * keeps its last value and no arguments give an empty map. An odd count makes kv[i + 1] throw
	 * ArrayIndexOutOfBoundsException. As a HashMap the result has no fixed order, and that carries
	 * into GET query strings.
	 */
	public Map<String, String> generalParams(String... kv) {
		Map<String, String> result = new HashMap<String, String>();

		for (int i = 0; i < kv.length; i += 2) {
			String key = kv[i];
			String value = kv[i + 1];

			result.put(key, value);
		}

		return result;
	}

	private <T> void remoteApiRequest(int method, String url,
			Map<String, String> params, final Listener<T> response,
			final ErrorListener error, boolean isShowErrorInfo, boolean sync) {
		// -1 tells the overload below to keep Volley's default retry policy.
		remoteApiRequest(method, url, params, response, error, isShowErrorInfo, sync, -1);
	}

	/**
	 * Offline, it fails at once through error. With sync, it blocks the caller on a future and
	 * parses the reply here; otherwise it queues a DefaultStringRequest whose listeners parse it
	 * later. timeOut is applied only on the asynchronous branch; the blocking branch always waits
	 * 10000 ms.
	 */
	private <T> void remoteApiRequest(int method, String url,
			Map<String, String> params, final Listener<T> response,
			final ErrorListener error, boolean isShowErrorInfo, boolean sync, int timeOut) {

		// Nothing is queued when offline, and the error listener runs on the caller's thread
		// before this method returns.
		if (!Tool.hasInternet(mContext)) {
			String message = mContext.getString(R.string.networkUnavailable);
			if (isShowErrorInfo)
				Tool.showImageToast(mContext, message,
						R.drawable.ico_prompt_pop_mark);
			VolleyError ve = new VolleyError(message);
			error.onErrorResponse(ve);
		} else if (sync) {
			// The future acts as both success and error listener of the request. setRequest links
			// the two, so cancelling the future also cancels the queued request.
			RequestFuture<String> future = RequestFuture.newFuture();
			DefaultSyncStringRequest stringRequest = new DefaultSyncStringRequest(
					method, url, future, future, params);
			future.setRequest(mSyncRequestQueue.add(stringRequest));
			try {
				// Blocks the calling thread for at most 10 seconds, and the callbacks below run on
				// that same thread. A VolleyError from the request, an auth failure included,
				// arrives wrapped in ExecutionException, so DefaultErrorListener's logout handling
				// does not run on this path.
				String resultString = future.get(10000, TimeUnit.MILLISECONDS);
				JSONType.JSON_TYPE type = JSONType.getJSONType(resultString);

				// Same dispatch as DefaultListener.onResponse, except that every other type, not
				// only the one reported as error, goes to response as the raw string.
				switch (type) {
				case JSON_TYPE_OBJECT:
					try {
						JSONObject result = new JSONObject(resultString);
						// An object counts as failure only when it has an error key: {"error":"x"}
						// toasts x and reaches error, while {"uid":"7"} reaches response.
						String errorInfo = result.optString("error", null);

						if (null == errorInfo) {
							// An exception thrown from inside response, such as a cast failure in
							// a listener typed for another class, lands in the catch below, which
							// then also calls error.
							response.onResponse((T) result);
						} else {
							if (isShowErrorInfo)
								Tool.showImageToast(mContext, errorInfo,
										R.drawable.ico_prompt_pop_lose);
							VolleyError verror = new VolleyError(errorInfo);
							error.onErrorResponse(verror);
						}

					} catch (Exception e) {
						e.printStackTrace();
						VolleyError verror = new VolleyError(e);
						error.onErrorResponse(verror);
					}
					break;
				case JSON_TYPE_ARRAY:
					try {
						JSONArray result = new JSONArray(resultString);

						response.onResponse((T) result);
					} catch (Exception e) {
						e.printStackTrace();
						VolleyError verror = new VolleyError(e);
						error.onErrorResponse(verror);
					}
					break;

				default:
					response.onResponse((T) resultString);
					break;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			    VolleyError verror = new VolleyError(e);
			    error.onErrorResponse(verror);
			} catch (ExecutionException e) {
				e.printStackTrace();
				VolleyError verror = new VolleyError(e);
				error.onErrorResponse(verror);
			} catch (TimeoutException e) {
				e.printStackTrace();
				// A wait past 10 seconds is reported with the same message as having no network.
				String message = mContext.getString(R.string.networkUnavailable);
				if (isShowErrorInfo)
					Tool.showImageToast(mContext, message,
							R.drawable.ico_prompt_pop_mark);
				VolleyError ve = new VolleyError(message);
				error.onErrorResponse(ve);
			}

		} else {

			DefaultStringRequest<T> request = new DefaultStringRequest<T>(
					method, url, response, error, params, isShowErrorInfo);
			// Tags by URL, so all pending requests to one URL share a tag.
			request.setTag(url);
			if (timeOut != -1) {
				// Volley's DefaultRetryPolicy makes one retry and grows the timeout by itself
				// times the multiplier. With 20000 the first attempt waits 20 s and the retry 40
				// s.
				request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 1, 1.0f));
			}
			mRequestQueue.add(request);
		}
	}

	/**
	 * Appends each pair URI-encoded, using '?' before the first pair when the URL has none and '&'
	 * after that. "/node" with {a=1, b=x y} gives "/node?a=1&b=x%20y" in map order. A URL that
	 * already contains '?' has every pair start with '&'.
	 */
	private static String urlWithParams(String url, Map<String, String> params) {
		StringBuilder result = new StringBuilder(url);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			result.append(result.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(entry.getKey()))
					.append('=').append(Uri.encode(entry.getValue()));
		}
		return result.toString();
	}

	/**
	 * Request used by the blocking path. It reports straight to the RequestFuture, so no
	 * DefaultListener parsing or DefaultErrorListener handling applies. A null map becomes an
	 * empty one before the default params are added.
	 */
	class DefaultSyncStringRequest extends StringRequest {

		private Map<String, String> mParams;

		public DefaultSyncStringRequest(int method, String url,
				Listener<String> listener, ErrorListener errorListener,
				Map<String, String> params) {
			super(method, url, listener, errorListener);
			mParams = params;

			if (mParams == null)
				mParams = new HashMap<String, String>();

			addDefaultParams(mParams);
			// Must follow addDefaultParams so that uid and token also land in a GET query string.
			updateUrlForGetMethod();
		}

		/**
		 * Sends the session as one Cookie header, session_name=sessid; a logged-out user gets an
		 * empty header map.
		 */
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> headers = new HashMap<String, String>();
			Me me = Me.getInstance();

			if (me.getStatus() != Status.Logout) {

				headers.put("Cookie", me.session_name + "=" + me.sessid);

			}

			return headers;
		}

		/**
		 * For POST and PUT, Volley form-encodes this map into the body; for GET the same map has
		 * already gone into the URL.
		 */
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return mParams;
		}

		/**
		 * A GET carries its parameters in the URL, since it has no body.
		 */
		private void updateUrlForGetMethod() {
			// setRedirectUrl changes what getUrl returns while getOriginUrl stays the base, so the
			// query is built once on the original URL.
			if (getMethod() == Method.GET) {
				setRedirectUrl(urlWithParams(getOriginUrl(), mParams));
			}
		}

	}

	/**
	 * Asynchronous request. The caller's listeners are wrapped so the String reply is parsed by
	 * DefaultListener and every error passes through DefaultErrorListener before reaching the
	 * caller.
	 */
	class DefaultStringRequest<T> extends StringRequest {

		private Map<String, String> mParams;

		public DefaultStringRequest(int method, String url,
				Listener<T> listener, ErrorListener errorListener,
				Map<String, String> params, boolean isShowErrorInfo) {
			super(method, url,
					new DefaultListener(listener, errorListener, isShowErrorInfo),
					new DefaultErrorListener(errorListener, isShowErrorInfo));
			mParams = params;

			if (mParams == null)
				mParams = new HashMap<String, String>();

			// Same order as the blocking request: the default params must be in the map before the
			// GET URL is built from it.
			addDefaultParams(mParams);
			updateUrlForGetMethod();
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> headers = new HashMap<String, String>();
			Me me = Me.getInstance();

			if (me.getStatus() != Status.Logout) {

				headers.put("Cookie", me.session_name + "=" + me.sessid);

			}

			return headers;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return mParams;
		}

		/**
		 * A GET carries its parameters in the URL, since it has no body.
		 */
		private void updateUrlForGetMethod() {
			if (getMethod() == Method.GET) {
				setRedirectUrl(urlWithParams(getOriginUrl(), mParams));
			}
		}

	}

	/**
	 * Sends text fields and files as one multipart request on the asynchronous queue; null maps
	 * are skipped. The offline toast always shows here, and the wrapping request always shows
	 * error toasts. addDefaultParams is not applied, so only the Cookie header identifies the
	 * user.
	 */
	private <T> void remoteFileUploadRequest(int method, String url,
			Map<String, String> params, Map<String, File> files,
			final Listener<T> response, final ErrorListener error) {

		if (!Tool.hasInternet(mContext)) {
			String message = mContext.getString(R.string.networkUnavailable);
			Tool.showImageToast(mContext, message,
					R.drawable.ico_prompt_pop_mark);
			VolleyError ve = new VolleyError(message);
			error.onErrorResponse(ve);
		} else {

			MultipartRequestParams mps = new MultipartRequestParams();
			if (null != params) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					mps.put(entry.getKey(), entry.getValue());
				}
			}

			if (null != files) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					mps.put(entry.getKey(), entry.getValue());
				}
			}

			DefaultMultiPartStringRequest<T> request = new DefaultMultiPartStringRequest<T>(
					method, url, response, error, mps);
			request.setTag(url);
			mRequestQueue.add(request);
		}
	}

	/**
	 * Passes true for isShowErrorInfo to both wrappers, so upload failures are always toasted.
	 */
	class DefaultMultiPartStringRequest<T> extends MultipartRequest {

		public DefaultMultiPartStringRequest(int method, String url,
				Listener<T> listener, ErrorListener errorListener,
				MultipartRequestParams params) {
			super(method, url, new DefaultListener<T>(listener, errorListener, true),
					new DefaultErrorListener(errorListener, true), params);
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> headers = new HashMap<String, String>();
			Me me = Me.getInstance();

			if (me.getStatus() != Status.Logout) {

				headers.put("Cookie", me.session_name + "=" + me.sessid);

			}

			return headers;
		}

	}

	public void updateUserAvatar(File avatar,
			final Listener<JSONArray> response, final ErrorListener error) {

		Map<String, File> files = new HashMap<String, File>();

		// The key is the multipart field name the server reads the image from.
		files.put("files[picture_upload]", avatar);

		remoteFileUploadRequest(
				Method.POST,
				"https://service.example/my_service/user/" + Me.getInstance().userInfo.uid
						+ "/avatar", null, files, response, error);
	}

	public void updateUserBike(File bike,
			final Listener<JSONObject> response, final ErrorListener error) {

		Map<String, File> files = new HashMap<String, File>();

		files.put("files[field_bike_und]", bike);

		remoteFileUploadRequest(
				Method.POST,
				"https://service.example/my_service/user/" + Me.getInstance().userInfo.uid
						+ "/bike", null, files, response, error);
	}


	public void uploadGroupLogo(File logo, String gid,
			final Listener<JSONObject> response, final ErrorListener error) {

		Map<String, File> files = new HashMap<String, File>();

		files.put("files[bike_group_logo]", logo);

		remoteFileUploadRequest(Method.POST, "https://service.example/my_service/group/" + gid
				+ "/logo", null, files, response, error);
	}

	/**
	 * Posts to the same "/bike" path as updateUserBike, sending an fid field instead of a file.
	 */
	public void deleteUserBike(String id,
			final Listener<JSONArray> response, final ErrorListener error) {

		remoteApiRequest(Method.POST,
				"https://service.example/my_service/user/" + Me.getInstance().userInfo.uid + "/bike",
				generalParams("fid", id),
				response, error, true, false);
		
	}
	
	/**
	 * Updates one field per call; the PUT body is form-encoded. Passing "uid" as field suppresses
	 * the token.
	 */
	public void updateUserInfo(String field, String value,
			final Listener<?> response, final ErrorListener error) {

		remoteApiRequest(Method.PUT,
				"https://service.example/my_service/user/" + Me.getInstance().userInfo.uid,
				generalParams(field, value), response, error, true, false);
	}

	public void getUserInfo(final Listener<JSONObject> response,
			final ErrorListener error, boolean echo, boolean sync) {

		// echo controls the error toasts and sync selects the blocking path; with sync the
		// callbacks run before this returns.
		remoteApiRequest(Method.GET, "https://service.example/my_service/user/"
				+ Me.getInstance().userInfo.uid,
				null, response, error, echo, sync);
	}

	public void getOtherUserInfo(String userId,
			final Listener<JSONObject> response, final ErrorListener error) {

		remoteApiRequest(Method.GET, "https://service.example/my_service/user/"
				+ userId,
				null, response, error, true, false);
	}

	public void getOtherUserInfoSync(String userId,
			final Listener<JSONObject> response, final ErrorListener error) {

		// Blocks the caller for up to 10 seconds and runs the callbacks on that thread.
		remoteApiRequest(Method.GET, "https://service.example/my_service/user/"
				+ userId,
				null, response, error, true, true);
	}

	public void getTripRecords(String userId, int pageSize, long lastCreateTime,
			final Listener<JSONArray> response, final ErrorListener error, boolean echo, boolean sync) {

		// As a GET, everything goes into the query string. Since uid is given here, no token is
		// added: userId "5", pageSize 10, lastCreateTime 0 yields uid=5, pagesize=10, created=0,
		// node_type=riding in map order.
		remoteApiRequest(Method.GET,
				"https://service.example/my_service/node",
				generalParams("uid", userId, "pagesize",
						String.valueOf(pageSize), "created",
						String.valueOf(lastCreateTime), "node_type", "riding"),
				response, error, echo, sync);
	}

	public void deleteTripRecord(String recordId, final Listener<?> response,
			final ErrorListener error) {

		// With null params, the request still fills a fresh map with uid and token.
		remoteApiRequest(Method.DELETE, "https://service.example/my_service/node/" + recordId, null, response, error, true, false);
	}

	public void getTripRecord(String recordId, final Listener<?> response,
			final ErrorListener error) {

		// As a GET, this becomes ".../node/42?gps=1&uid=...&token=..." in map order when signed
		// in.
		remoteApiRequest(Method.GET, "https://service.example/my_service/node/" + recordId,
				generalParams("gps", String.valueOf(1)),
				response, error, true, false);
	}

	public void getNearbyRiders(int pageSize, long lastCreateTime,
			double longitude, double latitude,
			final Listener<JSONArray> response, final ErrorListener error) {

		// The only caller with a custom timeout: the first attempt waits 20 s and the one retry 40
		// s.
		remoteApiRequest(Method.POST, "https://service.example/my_service/user/"
				+ Me.getInstance().userInfo.uid + "/nearby",
				generalParams("persize", String.valueOf(pageSize),
						"created", String.valueOf(lastCreateTime),
						"longitude", String.valueOf(longitude), "latitude",
						String.valueOf(latitude)), response, error, true, false, 20000);
	}

	public void getNearbyRiderGroups(int pageSize, int page,
			double longitude, double latitude,
			final Listener<JSONArray> response, final ErrorListener error) {

		// The query is concatenated by hand without encoding; as a POST its '?' part is left
		// untouched. Doubles print via String.valueOf, such as 120.5. The body still carries the
		// signed-in uid and token.
		remoteApiRequest(Method.POST, "https://service.example/my_service/group"
				+ "/nearby?pagesize=" + pageSize + "&page=" + page
				+ "&longitude=" + String.valueOf(longitude) + "&latitude="
				+ String.valueOf(latitude), null, response, error, true, false);
	}

	public void agreeAddWelveDex(String gid, String uid,
			final Listener<JSONArray> response, final ErrorListener error) {

		// The uid in the query is the one passed in, while the body separately gets the signed-in
		// user's uid and token.
		remoteApiRequest(Method.POST, "https://service.example/my_service/group/agree?gid="
				+ gid + "&uid=" + uid, null, response, error, true, false);
	}

	public void rejectAddWelveDex(String gid, String uid,
			final Listener<JSONArray> response, final ErrorListener error) {

		remoteApiRequest(Method.POST, "https://service.example/my_service/group/refuse?gid="
				+ gid + "&uid=" + uid, null, response, error, true, false);
	}

	public void dismissWelveDex(String groupId,
			final Listener<String> response, final ErrorListener error) {

		// The reply still passes DefaultListener's type dispatch before reaching the String
		// listener.
		remoteApiRequest(Method.DELETE, "https://service.example/my_service/group"
				+ "/" + groupId, null, response, error, true, false);
	}

	public void kickMember(String groupId, String uid,
			final Listener<JSONArray> response, final ErrorListener error) {

		remoteApiRequest(Method.POST, "https://service.example/my_service/group/kick?gid="
				+ groupId + "&uid=" + uid, null, response, error, true, false);
	}

	public void quitWelveDex(String groupId,
			final Listener<String> response, final ErrorListener error) {

		remoteApiRequest(Method.POST, "https://service.example/my_service/group"
				+ "/" + groupId + "/quit", null, response, error, true, false);
	}

	public void requestAddWelveDex(String groupId,
			final Listener<JSONArray> response, final ErrorListener error) {

		remoteApiRequest(Method.POST, "https://service.example/my_service/group"
				+ "/" + groupId + "/apply", null, response, error, true, false);
	}

	public void getWelveDexMembers(String groupId,
			final Listener<JSONArray> response, final ErrorListener error) {

		remoteApiRequest(Method.POST, "https://service.example/my_service/group"
				+ "/" + groupId + "/member/1", null, response, error, true, false);
	}

	public void getRidingMembers(String groupId,
			final Listener<JSONArray> response, final ErrorListener error) {

		// Error toasts are off; failures reach only the ErrorListener.
		remoteApiRequest(Method.POST, "https://service.example/my_service/group"
				+ "/" + groupId + "/riding_list", null, response, error, false, false);
	}

	public void getWelveDex(String groupId,
			final Listener<JSONObject> response, final ErrorListener error) {

		remoteApiRequest(Method.GET, "https://service.example/my_service/group/"
				+ groupId, null, response, error, true, false);
	}

	public void createWelveDex(String name, String description, double longitude, double latitude,
			final Listener<JSONObject> response, final ErrorListener error) {

		remoteApiRequest(Method.POST, "https://service.example/my_service/group", 
				generalParams("name", name, "description", description,
						"longitude", String.valueOf(longitude), "latitude", String.valueOf(latitude)),
				response, error, true, false);
	}

	public void uploadTripLocation(String gpsinfo, final Listener<String> response,
			final ErrorListener error) {

		// gpsinfo is posted unchanged as the data field, with error toasts off.
		remoteApiRequest(Method.POST,
				"https://service.example/my_service/group/riding_start",
				generalParams("data", gpsinfo), response, error, false, false);

	}

	public void updateWelveDex(String groupId, String name, String description,
			final Listener<JSONObject> response, final ErrorListener error) {

		remoteApiRequest(Method.PUT, "https://service.example/my_service/group/"
				+ groupId,
				generalParams("name", name, "description",
						description), response, error, true, false);
	}

	public void getIMToken(String uuid, final Listener<JSONObject> response,
			final ErrorListener error) {

		// Error toasts are off.
		remoteApiRequest(Method.POST,
				"https://service.example/my_service/user/" + Me.getInstance().userInfo.uid
						+ "/token", generalParams("uuid", uuid), response, error,
				false, false);

	}

	public void uploadTripRecord(TripRecord record,
			final Listener<JSONArray> response, final ErrorListener error) {
		// Blocking, so the caller waits up to 10 seconds. The three times are divided by 1000 with
		// integer division, so 1500 becomes "1", and distance is truncated, so 1234.9 becomes
		// "1234". A null descript is sent as "". record.last and record.segments are read
		// directly.
		remoteApiRequest(
				Method.POST,
				"https://service.example/my_service/node/create_record",
				generalParams("title", record.title , "body[und][0][value]",
						record.descript == null ? "" : record.descript,
								"start_time", String.valueOf(record.beginTime / 1000),
								"end_time", String.valueOf(record.endTime / 1000),
								"distance", String.valueOf((int) record.distance),
								"rest_time", String.valueOf(record.restTime / 1000),
								"type", "riding", "longitude",
								String.valueOf(record.last.longitude),
								"latitude", String.valueOf(record.last.latitude),
								"gps_path",
								TripRecord.createGPSPathJSONArray(record.segments).toString(), "files[]", ""), 
								response, error, false, true);
	}

	/**
	 * Runs before the caller's error listener on asynchronous and upload requests.
	 */
	class DefaultErrorListener implements ErrorListener {
		private ErrorListener mUserErrorListener;

		private boolean isShowErrorInfo;

		public DefaultErrorListener(ErrorListener userErrorListener,
				boolean isShowErrorInfo) {
			mUserErrorListener = userErrorListener;

			this.isShowErrorInfo = isShowErrorInfo;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onErrorResponse(VolleyError error) {

			// Timeouts are toasted only when isShowErrorInfo is set.
			if (error instanceof TimeoutError) {
				if (isShowErrorInfo) {
					String message = mContext.getString(R.string.networkUnavailable);
					Tool.showImageToast(mContext, message,
							R.drawable.ico_prompt_pop_mark);
				}
			} else if (error instanceof AuthFailureError) {

				// Unlike timeouts, an auth failure is toasted and acted on whatever
				// isShowErrorInfo says.
				LoginActivity.isShowStartupScreen = false;

				String message = mContext.getString(R.string.tokeninvalidate);
				Tool.showImageToast(mContext, message,
						R.drawable.ico_prompt_pop_mark);

				// token失效：清理会话并退出登录，重新进入登录页
				ConversationUtil.disconnect();
				ConversationUtil.clearConversation();

				// The stored IM token is removed and committed before logout.
				PreferenceWrapper.remove(Constants.KEY_IM_TOKEN);
				PreferenceWrapper.commit();

				Me.getInstance().logout(WelveDexApplication.getInstance());

				Intent intent = new Intent(mContext, LoginActivity.class);
				// NEW_TASK is needed because mContext is the application context rather than an
				// Activity; CLEAR_TASK drops every existing activity so the stack restarts at the
				// login screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			}

			// Runs for every error type and after any logout above.
			mUserErrorListener.onErrorResponse(error);
		}

	}

	/**
	 * Turns Volley's String reply into the type the caller's Listener<T> expects. It routes JSON
	 * objects, arrays and other text separately, and turns parse or listener exceptions into a
	 * VolleyError for the caller's error listener.
	 */
	class DefaultListener<T> implements Listener<String> {

		private Listener<T> mUserListener;
		private ErrorListener mUserErrorListener;

		private boolean isShowErrorInfo;

		public DefaultListener(Listener<T> userListener,
				ErrorListener userErrorListener, boolean isShowErrorInfo) {
			mUserListener = userListener;
			mUserErrorListener = userErrorListener;

			this.isShowErrorInfo = isShowErrorInfo;
		}

		/**
		 * Only the presence of an error key decides failure; the key's text becomes both the toast
		 * and the VolleyError message.
		 */
		public void doJSONObjectResponse(String response) {
			try {
				JSONObject result = new JSONObject(response);
				String errorInfo = result.optString("error", null);

				if (null == errorInfo) {
					mUserListener.onResponse((T) result);
				} else {
					if (isShowErrorInfo)
						Tool.showImageToast(mContext, errorInfo,
								R.drawable.ico_prompt_pop_lose);
					VolleyError error = new VolleyError(errorInfo);
					mUserErrorListener.onErrorResponse(error);
				}

			} catch (Exception e) {
				e.printStackTrace();
				VolleyError error = new VolleyError(e);
				mUserErrorListener.onErrorResponse(error);
			}
		}

		/**
		 * Arrays carry no error check and always reach the success listener unless parsing or the
		 * listener throws.
		 */
		public void doJSONArrayResponse(String response) {
			try {
				JSONArray result = new JSONArray(response);

				mUserListener.onResponse((T) result);
			} catch (Exception e) {
				e.printStackTrace();
				VolleyError error = new VolleyError(e);
				mUserErrorListener.onErrorResponse(error);
			}
		}

		/**
		 * The cast is unchecked, so any mismatch surfaces inside the caller's listener, and the
		 * catch turns it into a VolleyError.
		 */
		public void doStringResponse(String response) {
			try {
				mUserListener.onResponse((T) response);
			} catch (Exception e) {
				e.printStackTrace();
				VolleyError error = new VolleyError(e);
				mUserErrorListener.onErrorResponse(error);
			}
		}

		public void doJSONArrayError(String response) {
			if (isShowErrorInfo)
				Tool.showImageToast(mContext, "系统返回错误！",
						R.drawable.ico_prompt_pop_lose);

			VolleyError error = new VolleyError("系统返回错误！");
			mUserErrorListener.onErrorResponse(error);
		}

		@Override
		public void onResponse(String response) {

			// The type reported as error means the reply is passed on as plain text; for any other
			// type neither user listener is called.
			JSON_TYPE type = JSONType.getJSONType(response);

			switch (type) {
			case JSON_TYPE_OBJECT:
				doJSONObjectResponse(response);
				break;

			case JSON_TYPE_ARRAY:
				doJSONArrayResponse(response);
				break;

			case JSON_TYPE_ERROR:
				doStringResponse(response);
				break;

			default:
				break;
			}
		}
	}

	public void feedback(String userName, String mail, String phone, String content, 
			final Listener<JSONArray> response, final ErrorListener error) {

		// Sent as a form POST; when signed in, uid and token are added alongside these four
		// fields.
		remoteApiRequest(
				Method.POST,
				"https://service.example/my_service/guestbook",
				generalParams(
						"username", userName, 
						"mail", mail, 
						"phone", phone,
						"content", content),
						response, error, true, false);

	}

}
