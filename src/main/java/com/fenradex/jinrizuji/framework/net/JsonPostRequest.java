/*
 * A Volley JSON POST request that sends results to the project's own listener interfaces, together
 * with the request tag. The constructor passes null Volley listeners to the superclass and keeps
 * its own listeners. deliverResponse and deliverError forward to those listeners and skip any that
 * are null. parseNetworkResponse decodes the body into a JSONObject, and getBody serializes the
 * stored object.
 */
package com.fenradex.jinrizuji.framework.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostRequest extends JsonObjectRequest {
    public SuccessListener<JSONObject> mSuccessListener;
    public ErrorListener mErrorListener;
    public JSONObject jsonObject;

    public JsonPostRequest(String url, JSONObject jsonObject,
                           SuccessListener<JSONObject> listener, ErrorListener errorlistener) {
        super(Request.Method.POST, url, jsonObject, null, null);
        mSuccessListener = listener;
        mErrorListener = errorlistener;
        this.jsonObject = jsonObject;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> responses;
        try {
            // The charset comes from the Content-Type header and falls back to PROTOCOL_CHARSET
            // when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            responses = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            responses = Response.error(new ParseError(e));
        } catch (JSONException je) {
            // A body that is not valid JSON, such as an HTML error page, becomes a ParseError and
            // is routed to deliverError.
            responses = Response.error(new ParseError(je));
        }
        return responses;
    }

    @Override
    public byte[] getBody() {

        byte[] body = null;

        try {
            // A null jsonObject gives a null body, so the POST goes out with no content.
            body = jsonObject == null ? null : jsonObject.toString().getBytes(PROTOCOL_CHARSET);

        } catch (UnsupportedEncodingException e) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonObject.toString(), PROTOCOL_CHARSET);
        }
        return body;
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            // getTag() returns whatever the caller set, which is the tag HttpUtils passes in.
            mErrorListener.onErrorResponse(error, getTag());

        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mSuccessListener != null) {
            mSuccessListener.onSuccessResponse(response, getTag());

        }

    }
}
