package com.fenradex.jinrizuji.framework.net;

import com.android.volley.VolleyError;

/**
 * The tag passed back lets one listener tell several requests apart.
 */
public interface ErrorListener {
	/**
	 * Callback method that a request has failed with the given error;
	 * tag is the tag of the failed request.
	 */
	public void onErrorResponse(VolleyError error,Object tag);
}
