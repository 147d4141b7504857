package com.weltanor.chigger.apss2016.Security;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler of a screen's request to the conference server; the screen overrides the
 * callbacks and calls onSuccess here first.
 */
public class gConHttpResponseHandler extends AsyncHttpResponseHandler {
    protected Context context;

    public gConHttpResponseHandler(Context context) {
        this.context = context;
    }
}
