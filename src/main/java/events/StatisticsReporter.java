/*
 * Reports ad events to the ad server. impression, click and install each call send, which builds a
 * form map of the event name, AdConfig.appId and the ad fields. It posts that map to serverUrl
 * plus "/stats" on the shared Volley queue. Null fields are left out, so install never sends
 * developer_id. Failures while building or queuing are swallowed, and the response is not read.
 */
package events;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import config.AdConfig;
import net.ImmediateImageRequest;

/**
 * Posts the impressions, clicks and installs of the ads to the ad server.
 */
public class StatisticsReporter {

    private Context context;

    public StatisticsReporter(Context context) {
        // The application context, so a reporter made in an activity does not hold that activity.
        this.context = context.getApplicationContext();
    }

    public void impression(String developerId, String platform, String packageName, String country, String adType) {
        send("impression", developerId, platform, packageName, country, adType);
    }

    public void click(String developerId, String platform, String packageName, String country, String adType) {
        send("click", developerId, platform, packageName, country, adType);
    }

    public void install(String platform, String packageName, String country, String adType) {
        send("install", null, platform, packageName, country, adType);
    }

    private void send(String event, String developerId, String platform, String packageName, String country, String adType) {
        try {
            final Map<String, String> params = new HashMap<>();
            put(params, "event", event);
            put(params, "app_id", AdConfig.appId);
            put(params, "developer_id", developerId);
            put(params, "platform", platform);
            put(params, "package_name", packageName);
            put(params, "country", country);
            put(params, "type", adType);

            // Volley sends the map returned by getParams as the form-encoded POST body. Example: a
            // tap in ListActivity sends event=click, type=4 and the ad's other fields.
            StringRequest request = new StringRequest(Request.Method.POST, AdConfig.serverUrl + "/stats", null, null) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
            // The shared queue is created on the first call of getRequestQueue.
            ImmediateImageRequest.getRequestQueue(context).add(request);
        } catch (Throwable t) {
        }
    }

    /**
     * Volley refuses null values, so unknown ones are left out.
     */
    private static void put(Map<String, String> params, String name, String value) {
        if (value != null) params.put(name, value);
    }
}
