/*
 * Turns JSON reply text into a user object or a message string, leaving defaults for any absent
 * key.
 */
package com.evvano.bibleverseart.utils;

import android.content.Context;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.model.UserModel;

import org.json.JSONObject;

public class JSONParseUtils {
	/**
	 * Returns null for null input. Each field is set only when its key exists, so missing keys
	 * keep the UserModel defaults. On an error the stack trace is printed and a long toast is
	 * shown if asked. The result is then the partly filled user, or null if the text was not valid
	 * JSON.
	 */
	public static UserModel parseJSONUserModel(Context context, String json, boolean show_error_message) {
		UserModel user = null;
		if (json != null) {
			try {
				JSONObject jUser = new JSONObject(json);
				user = new UserModel();
				if (jUser.has("user_id"))
					user.user_id = jUser.getInt("user_id");
				if (jUser.has("full_name"))
					user.full_name = jUser.getString("full_name");
				if (jUser.has("email"))
					user.email = jUser.getString("email");
				if (jUser.has("device_id"))
					user.device_id = jUser.getString("device_id");
			} catch (Exception e) {
				e.printStackTrace();
				if (show_error_message)
					Utils.notifyTheUserLong(context, context.getString(R.string.parse_error));
			}
		}
		return user;
	}
	
	/**
	 * Gives the value of the "message" key, or an empty string for null input, unparseable text or
	 * a missing key.
	 */
	public static String parseMessage(Context context, String json) {
		String message = "";
		if (json != null) {
			try {
				JSONObject jMessage = new JSONObject(json);
				if (jMessage.has("message"))
					message = jMessage.getString("message");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return message;
	}
}
