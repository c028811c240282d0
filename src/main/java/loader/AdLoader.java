/*
 * Requests the ad list for one app and country from serverUrl plus "/ads" as a JSON array, and
 * builds one AdObject per element with ad type "0" and the caller's country code. The parsed list
 * replaces AdCache.ads in one assignment, and only when every element parses. A parse failure or a
 * request error leaves an empty list instead. Icons already stored by InstallParams are put into
 * AdCache's bitmap map on the way. get returns at once; the cache changes later, when Volley
 * delivers the response on the main thread.
 */
package loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cache.AdCache;
import config.AdConfig;
import net.ImmediateImageRequest;
import objects.AdObject;
import storage.InstallParams;

/**
 * Fetches the ads of this app from the ad server into AdCache.
 */
public class AdLoader {

    public static void get(Activity activity, final String countryCode, String appId, String key, String secret) {
        try {
            final Context context = activity.getApplicationContext();
            // Uri.Builder encodes each query value. Example: country "US" ends up as country=US
            // after the app id, key and secret, followed by the application type.
            String url = Uri.parse(AdConfig.serverUrl + "/ads").buildUpon()
                    .appendQueryParameter("app_id", appId)
                    .appendQueryParameter("key", key)
                    .appendQueryParameter("secret", secret)
                    .appendQueryParameter("country", countryCode)
                    .appendQueryParameter("type", AdConfig.applicationType)
                    .build().toString();

            JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        InstallParams params = new InstallParams(context);
                        List<AdObject> ads = new ArrayList<>();
                        // Elements are kept in server order, the order AdRepository.getAd walks in
                        // turn.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject json = response.getJSONObject(i);
                            // name, icon and package_name are required: getString throws when one
                            // is missing, and the whole batch falls into the catch. optString
                            // gives "" for a missing description, developer_id or platform.
                            AdObject ad = new AdObject(json.getString("name"),
                                    json.optString("description"),
                                    json.getString("icon"),
                                    json.getString("package_name"),
                                    json.optString("developer_id"),
                                    json.optString("platform"),
                                    countryCode,
                                    "0");
                            ads.add(ad);

                            // Icons stored on an earlier start are not downloaded again.
                            if (!AdCache.getBitmapHashMap().containsKey(ad.getIcon())) {
                                Bitmap bitmap = params.getBitmap(ad.getIcon());
                                if (bitmap != null) {
                                    AdCache.getBitmapHashMap().put(ad.getIcon(), bitmap);
                                }
                            }
                        }
                        // Assigned only after the loop, so readers of AdCache.ads never see a
                        // half-built list.
                        AdCache.ads = ads;
                    } catch (Throwable t) {
                        // A single bad element empties the cache rather than keeping the elements
                        // parsed before it.
                        AdCache.ads = new ArrayList<>();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // No ads: the screens close at once with their "no ad" flag.
                    AdCache.ads = new ArrayList<>();
                }
            });
            // Queued on the shared queue; nothing is fetched until Volley runs it.
            ImmediateImageRequest.getRequestQueue(context).add(request);
        } catch (Throwable t) {
        }
    }
}
