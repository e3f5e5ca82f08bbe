/*
 * Sends a JSON object as a UTF-8 POST body through Volley and turns the reply back into a
 * JsonObject. Volley asks getBodyContentType and getBody while sending and runs
 * parseNetworkResponse on the raw reply. It then calls deliverResponse or deliverError, which pass
 * the result and the request's tag to the listeners given to the constructor. Charset and JSON
 * failures alike come back as a ParseError, so callers handle every failure through one error
 * path.
 */
package com.fenradex.jinrizuji.framework.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

/**
 * POST 一个 Gson JsonObject，响应用 Gson 解析成 JsonObject，结果交给带 tag 的监听。
 */
public class GsonRequest extends Request<JsonObject> {

    private static final String PROTOCOL_CHARSET = "utf-8";

    private final JsonObject body;
    private final SuccessListener<JsonObject> mSuccessListener;
    private final ErrorListener mErrorListener;

    public GsonRequest(String url, JsonObject body, SuccessListener<JsonObject> listener, ErrorListener errorListener) {
        // Volley's own error listener is left null; deliverError below is overridden without
        // calling super, so errors reach only mErrorListener.
        super(Method.POST, url, null);
        this.body = body;
        this.mSuccessListener = listener;
        this.mErrorListener = errorListener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() {
        try {
            return body.toString().getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A charset named in the reply's Content-Type header takes precedence; UTF-8 is used
            // only when the headers name none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // getAsJsonObject throws IllegalStateException when the top-level JSON is an array or
            // a primitive, which is why that exception is caught below; the cache entry is built
            // from the reply's headers.
            return Response.success(JsonParser.parseString(json).getAsJsonObject(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException | IllegalStateException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JsonObject response) {
        // Either listener may be null, and the outcome is then dropped without notice.
        if (mSuccessListener != null) {
            // getTag() returns whatever the caller set with setTag, or null, so one listener can
            // tell several requests apart.
            mSuccessListener.onSuccessResponse(response, getTag());
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error, getTag());
        }
    }
}
