/*
 * Posts a feedback message to the cloud, with optional name, email and phone and a token header,
 * and returns the parsed CloudApiStatus or, on any failure, a logged unsuccessful one.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Feedback
{
	/**
	 * Sends a feedback message to the cloud, with optional contact details.
	 */

	public static CloudApiStatus send(String token, String name, String email, String phone, String message, boolean reply)
	{
		try
		{
			Map<String, String> params = new HashMap<>();

			// Contact fields are sent only when non-null, while message and reply are always sent,
			// reply as the text true or false.
			if (name != null) {
				params.put("name", name);
			}

			if (email != null) {
				params.put("email", email);
			}

			if (phone != null) {
				params.put("phone", phone);
			}

			params.put("message", message);
			params.put("reply", String.valueOf(reply));

			// The token is placed in the header as given, without the format check other requests
			// in this package make.
			Map<String, String> headers = Collections.singletonMap("X-Auth-Token", token);
			String response = Http.post("https://api.example/2/feedback", params, headers);

			if (response != null) {
				return GlobalContext.gson.fromJson(response, CloudApiStatus.class);
			} else {
				throw new IOException("Unable to connect to the Acme Cloud");
			}
		}
		catch (Exception e)
		{
			AppLog.warn("Feedback send failed", e);
			return new CloudApiStatus(false, e.getMessage());
		}
	}
}
