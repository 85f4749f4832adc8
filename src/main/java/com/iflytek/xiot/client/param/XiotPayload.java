/*
 * Maps a message envelope to and from JSON. comparseFormJson fills the header strings and an inner
 * Data object from a JSONObject, and compose2Json with Data.toJson writes them back, dropping
 * empty data fields. Data is an inner class that reads the enclosing payload's action to decide
 * whether params is parsed as a JSON array or an object, so the action must be set before Data is
 * parsed.
 */
package com.iflytek.xiot.client.param;

import android.text.TextUtils;

import com.iflytek.xiot.client.util.XiotLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiotPayload {

	private static final String TAG = XiotPayload.class.getSimpleName();

	private String mid;
	private String version;
	private String pKey;
	private String dName;
	private String action;
	private String obj;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	private Data data;

	public class Data {

		private String event;
		private String identifer;
		private String ret;

		public String getRet() {
			return ret;
		}

		public void setRet(String ret) {
			this.ret = ret;
		}

		public String getParams() {
			return params;
		}

		public void setParams(String params) {
			this.params = params;
		}

		private String params;
		private String msg;
		private String payload;

		public String getPayload() {
			return payload;
		}

		public void setPayload(String payload) {
			this.payload = payload;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getEvent() {
			return event;
		}

		public void setEvent(String event) {
			this.event = event;
		}

		public String getIdentifer() {
			return identifer;
		}

		public void setIdentifer(String identifer) {
			this.identifer = identifer;
		}


		/**
		 * Missing string keys become "" through optString, and a missing or non-numeric ret
		 * becomes "0", so after a round trip toJson writes ret as 0.
		 */
		public void comparseFromJson(JSONObject data) {
			setEvent(data.optString("event"));
			setIdentifer(data.optString("identifer"));
			setRet(String.valueOf(data.optInt("ret")));
			setMsg(data.optString("msg"));
			// property.get carries its params as an array, other actions as an object
			if (action.equals("property.get")) {
				// If params has the other shape for this action it is left unset rather than
				// converted.
				if (data.optJSONArray("params") != null) {
					setParams(data.optJSONArray("params").toString());
				}
			} else {
				if (data.optJSONObject("params") != null) {
					setParams(data.optJSONObject("params").toString());
				}
			}
			if (data.optJSONObject("payload") != null) {
				setPayload(data.optJSONObject("payload").toString());
			}
		}

		public JSONObject toJson() {
			JSONObject object = new JSONObject();
			try {
				// Only non-empty fields are written, so the "" values left by optString during
				// parsing are dropped again here.
				if (!TextUtils.isEmpty(event)) {
					object.put("event", event);
				}
				if (!TextUtils.isEmpty(identifer)) {
					object.put("identifer", identifer);
				}
				if (!TextUtils.isEmpty(ret)) {
					// ret is kept as text but emitted as a number; a string that is not a decimal
					// integer makes Integer.valueOf throw NumberFormatException, which the
					// JSONException catch below does not handle.
					object.put("ret", Integer.valueOf(ret));
				}
				if (!TextUtils.isEmpty(msg)) {
					object.put("msg", msg);
				}

				if (!TextUtils.isEmpty(payload)) {
					object.putOpt("payload", new JSONObject(payload));
				}
				// Params is read back as an array when stored as one (property.get), otherwise
				// as an object.
				if (!TextUtils.isEmpty(params)) {
					// The shape comes from the text itself: "[1,2]" gives a JSONArray and
					// "{\"a\":1}" gives a JSONObject.
					if (params.trim().startsWith("[")) {
						object.putOpt("params", new JSONArray(params));
					} else {
						JSONObject objSub = new JSONObject(params);
						object.putOpt("params", objSub);
					}

				}
			} catch (JSONException e) {
				// The fields added before the failure stay in the object that is returned.
				XiotLog.d(TAG, "compose data failed");
			}
			return object;
		}
	}

	public XiotPayload() {

	}


	/**
	 * A null object leaves every field unchanged; setAction runs before the Data parse because
	 * that parse reads the action.
	 */
	public void comparseFormJson(JSONObject object) {
		if (object != null) {
			setMid(object.optString("mid"));
			setVersion(object.optString("version"));
			setpKey(object.optString("pKey"));
			setObj(object.optString("obj"));
			setAction(object.optString("action"));
			setdName(object.optString("dName"));
			Data data = new Data();
			data.comparseFromJson(object.optJSONObject("data"));
			setData(data);
		}
	}

	/**
	 * Expects data to have been set. org.json's put with a null value removes the key, so null
	 * header fields are left out of the result.
	 */
	public JSONObject compose2Json() {
		JSONObject object = new JSONObject();
		try {
			object.put("mid", mid);
			object.put("version", version);
			object.put("pKey", pKey);
			object.put("dName", dName);
			object.put("obj", obj);
			object.put("action", action);
			object.put("data", data.toJson());
		} catch (JSONException e) {
			// On failure the object built so far is still returned.
			XiotLog.e(TAG, "compose2Json", e);
		}
		return object;
	}

	public String getAction() {
		return action;
	}

	public String getMid() {
		return mid;
	}

	public String getObj() {
		return obj;
	}

	public String getVersion() {
		return version;
	}

	public String getdName() {
		return dName;
	}

	public String getpKey() {
		return pKey;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setdName(String dName) {
		this.dName = dName;
	}

	public void setpKey(String pKey) {
		this.pKey = pKey;
	}

	@Override
	public String toString() {
		return compose2Json().toString();
	}


}
