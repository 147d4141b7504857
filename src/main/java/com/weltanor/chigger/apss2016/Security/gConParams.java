package com.weltanor.chigger.apss2016.Security;

import com.loopj.android.http.RequestParams;

/**
 * The parameters of a request to the conference server.
 */
public class gConParams extends RequestParams {
}
