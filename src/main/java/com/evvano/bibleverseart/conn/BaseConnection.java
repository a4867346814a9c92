/*
 * Runs an HTTP GET or POST on a background thread and hands the response text to an
 * HttpConnListener on the main thread. Subclasses supply the URL and a request code.
 * doInBackground picks doGet or doPost by the method field, and both build a new OkHttpClient from
 * defaultTimeout on every run. A failure is posted through handler to onException, while
 * onPostExecute passes the body to onRemoteCallComplete unless the task was cancelled or its
 * Activity is finishing. The call field is shared with cancel(), so a request in progress can be
 * aborted from another thread.
 */
package com.evvano.bibleverseart.conn;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvano.bibleverseart.MyApplication;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.utils.StringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseConnection extends AsyncTask<Void, Integer, String> {

    public static enum CONN_METHOD {
        GET, POST
    }

    /**
     * Sent as the Accept header by subclasses that pass it to the four-argument constructor.
     */
    public final static String HEADER_TYPE_JSON = "application/json";

    protected HttpConnListener listener;
    protected Context context;
    protected OkHttpClient client;
    protected Call call;
    public final CONN_METHOD method;

    /**
     * Null or empty means doGet and doPost add no Accept header.
     */
    protected String HEADER_TYPE = null;
    /**
     * Seconds, used for both the connect and the read timeout; setTimeout only has an effect if
     * called before the task runs, because the client is built inside doGet or doPost.
     */
    protected int defaultTimeout = 60;

    /**
     * Bound to the main looper, so onException runs on the UI thread even though the exception is
     * caught in doInBackground. It expects msg.obj to hold an Exception, and it drops the message
     * when there is no listener or the Activity is finishing.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (listener != null) {
                super.handleMessage(msg);
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                Exception exception = (Exception) msg.obj;
                listener.onException(exception, getRequestCode());
            }
        }
    };

    public void setTimeout(int timeout) {
        this.defaultTimeout = timeout;
    }

    public BaseConnection(Context context, CONN_METHOD method, HttpConnListener listener) {
        this.context = context;
        this.method = method;
        this.listener = listener;
    }

    public BaseConnection(Context context, CONN_METHOD method, String headerType, HttpConnListener listener) {
        this.HEADER_TYPE = headerType;
        this.context = context;
        this.method = method;
        this.listener = listener;
    }

    /**
     * Returns a new builder on every call, to which doGet and doPost add the timeouts.
     */
    public static OkHttpClient.Builder setSSLCertificate(Context context) throws Exception {
        // Server certificates are validated against the platform's default trust store.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder;
    }

    /**
     * Aborts the OkHttp call stored by the latest doGet or doPost; before either has run, call is
     * null and nothing happens.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Blocks the calling thread until the response arrives, so it must run off the main thread, as
     * doInBackground does.
     */
    public String doGet(String url) throws Exception {
        // Matches "https:" anywhere in the URL, not only at its start.
        if (url.indexOf("https:") >= 0) {
            client = setSSLCertificate(MyApplication.getInstance().getApplicationContext())
                    .connectTimeout(this.defaultTimeout, TimeUnit.SECONDS)
                    .readTimeout(this.defaultTimeout, TimeUnit.SECONDS)
                    .build();
        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(this.defaultTimeout, TimeUnit.SECONDS)
                    .readTimeout(this.defaultTimeout, TimeUnit.SECONDS)
                    .build();
        }

        Request.Builder builder = new Request.Builder()
                .url(url);

        if (this.HEADER_TYPE != null && !this.HEADER_TYPE.equals("")) {
            builder.addHeader("Accept", this.HEADER_TYPE);
        }

        Request request = builder.build();
        // Kept in a field so cancel() can reach the call while execute() is blocking.
        call = client.newCall(request);


        Response response = call.execute();
        if (!response.isSuccessful()) {
            // Closed here, or its body and pooled connection would stay open.
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body().string();
    }

    public String doPost(String serviceUrl) throws Exception {
        String[] parse = StringUtils.split(serviceUrl, "?");
        if (parse[0].indexOf("https:") >= 0) {
            client = setSSLCertificate(MyApplication.getInstance().getApplicationContext())
                    .connectTimeout(this.defaultTimeout, TimeUnit.SECONDS)
                    .readTimeout(this.defaultTimeout, TimeUnit.SECONDS)
                    .build();
        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(this.defaultTimeout, TimeUnit.SECONDS)
                    .readTimeout(this.defaultTimeout, TimeUnit.SECONDS)
                    .build();
        }

        FormBody.Builder formBuilder = new FormBody.Builder();

        if (parse.length > 1) {
            String[] splitParam = StringUtils.split(parse[1], "&");
            for (String param : splitParam) {
                String[] splitData = StringUtils.split(param, "=");
                // Only pairs that split into exactly a name and a value become form fields.
                if (splitData.length == 2) {
                    formBuilder.add(splitData[0], splitData[1]);
                }
            }
        }
        FormBody formBody = formBuilder.build();

        Request.Builder builder = new Request.Builder()
                .url(parse[0])
                .post(formBody);
        if (this.HEADER_TYPE != null && !this.HEADER_TYPE.equals("")) {
            builder.addHeader("Accept", this.HEADER_TYPE);
        }

        Request request = builder.build();
        call = client.newCall(request);
        Response response = call.execute();
        if (!response.isSuccessful()) {
            // Closed here, or its body and pooled connection would stay open.
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body().string();
    }


    @Override
    public String doInBackground(Void... arg0) {
        // Stays empty when the request throws, and that empty string still reaches onPostExecute
        // after the handler has reported the exception.
        String response = "";
        try {
            if (method == CONN_METHOD.GET) {
                response = doGet(getConnectionUrl());
            } else if (method == CONN_METHOD.POST) {
                response = doPost(getConnectionUrl());
            }
        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.obj = e;
            handler.sendMessage(msg);
        }
        return response;
    }

    /**
     * Skips the callback when the Activity is finishing, since it may no longer be able to show
     * anything.
     */
    public void onPostExecute(String result) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!isCancelled() && listener != null) {
            listener.onRemoteCallComplete(result, getRequestCode());
        }
    }

    /**
     * Called from doInBackground, so subclasses build this URL on the background thread.
     */
    public abstract String getConnectionUrl();
    public abstract int getRequestCode();
}
