/*
 * Holds the one Volley request queue shared by AdLoader, StatisticsReporter and these image
 * requests, created lazily with the application context. It also defines an ImageRequest subclass
 * that adds itself to that queue in its constructor, so building one starts the download.
 */
package net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Image request that queues itself as soon as it is built, on the request queue all of EvraRel
 * shares.
 */
public class ImmediateImageRequest extends ImageRequest {

    private static RequestQueue requestQueue;

    /**
     * Synchronized so two threads making the first call cannot create two queues.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public ImmediateImageRequest(Context context, String url, Response.Listener<Bitmap> listener,
                                 int maxWidth, int maxHeight, ImageView.ScaleType scaleType,
                                 Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        // Queued from the constructor, so the caller gets back a request that is already pending.
        getRequestQueue(context).add(this);
    }
}
