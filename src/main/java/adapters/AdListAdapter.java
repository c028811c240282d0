package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrarel.ads.EvraRel;
import com.evrarel.ads.R;

import cache.AdCache;

import storage.InstallParams;

import utils.AdRepository;
import utils.ColorUtils;

import net.ImmediateImageRequest;

import objects.AdObject;

/**
 * List adapter that renders ad rows from the held AdObject items, reusing row views and a shared
 * bitmap cache keyed by icon path.
 */
public class AdListAdapter extends ArrayAdapter<AdObject> {

    private int layoutResId;
    private LayoutInflater inflater;

    public AdListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AdObject ad = getItem(position);
        ViewHolder holder = null;

        // A recycled row already carries its ViewHolder as its tag, so lookups by id happen only
        // once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.ivAdIcon);
            holder.name = convertView.findViewById(R.id.tvAdName);
            holder.description = convertView.findViewById(R.id.tvAdDescription);
            holder.background = convertView.findViewById(R.id.llBackgroundAdapter);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled row showing whatever the previous ad put there.
        if (ad != null) {
            Bitmap bitmap = AdCache.getBitmapHashMap().get(ad.getIcon());

            // The icon's tag names the ad the row now shows, so a late load for a recycled row
            // is dropped.
            holder.icon.setTag(ad.getIcon());
            // Cache miss clears the old image and starts a network load; the row stays blank until
            // the response arrives, and on error.
            if (bitmap == null) {
                holder.icon.setImageDrawable(null);
                loadIcon(holder.icon, ad.getIcon());
            }
            else {
                holder.icon.setImageBitmap(bitmap);
            }

            holder.name.setText(ad.getName());
            holder.description.setText(ad.getDescription());
        }

        // The black theme switches to white text on black. There is no else branch, so a recycled
        // row keeps whatever colours it already has.
        if (AdCache.theme != null && AdCache.theme.equals(EvraRel.THEME_COLOR_STYLE_BLACK)) {
            holder.name.setTextColor(ColorUtils.getColor(getContext(), R.color.gap_white_1001));
            holder.description.setTextColor(ColorUtils.getColor(getContext(), R.color.gap_white_1001));
            holder.background.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.gap_black_1001));
        }

        return convertView;
    }

    private void loadIcon(final ImageView imageView, final String url) {
        // The icon value is a path appended to a quality-dependent base URL, and the unprefixed
        // path stays the cache key.
        String finalUrl = AdRepository.getUrlAdQuality(getContext()) + url;
        new ImmediateImageRequest(getContext(), finalUrl, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The target ImageView may have been recycled for another ad by the time
                        // this runs, so the image is set only while its tag still names this icon.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                        // Stored both persistently and in memory so later rows and screens skip
                        // the download.
                        new InstallParams(getContext()).putBitmap(url, bitmap);
                        AdCache.getBitmapHashMap().put(url, bitmap);
                    }
                },
                0,
                0,
                ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView description;
        LinearLayout background;
    }
}
