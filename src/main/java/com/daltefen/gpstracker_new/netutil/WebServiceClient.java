/*
 * Posts a prebuilt OkHttp request body and reads the whole reply as a string, whatever its HTTP
 * status.
 */
package com.daltefen.gpstracker_new.netutil;

import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a form to the tracker server and returns the reply's text.
 */
public class WebServiceClient {

    /**
     * One client serves all instances, so they share its connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private Context mContext;

    public WebServiceClient(Context context) {
        mContext = context;
    }

    /**
     * Throws on a network error or a URL that is not absolute.
     */
    public String sendDataToServerNew(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        // try-with-resources closes the response after the body has been read.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
