package com.weltanor.chigger.apss2016.Library;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends parameters to a server URL and reads the reply as JSON.
 */
public class JSONParser {

    /**
     * With get true the parameters go in the query string of a GET, otherwise in the form body of a
     * POST. Returns the reply as a JSONObject, or null when the request or the parsing fails.
     */
    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params, boolean get) {
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response;
            if (get) {
                response = client.execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8")));
            } else {
                HttpPost post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                response = client.execute(post);
            }
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
