package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * EvraRel's stored values: consent, country, started install services, the showRandomAd turn
 * and the ad icons, in private preferences.
 */
public class InstallParams {

    private static Context appContext;

    private SharedPreferences prefs;

    public InstallParams(Context context) {
        // A null context, as showRandomAd passes without an activity, keeps the one of an earlier
        // call.
        if (context != null) appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("evrarel_install_params", Context.MODE_PRIVATE);
    }

    /**
     * True until the user withdraws consent in the privacy dialog.
     */
    public boolean grantedCollectData() {
        return prefs.getBoolean("collect_data", true);
    }

    public void setGrantedCollectData(boolean granted) {
        prefs.edit().putBoolean("collect_data", granted).apply();
    }

    public String getCountry() {
        return prefs.getString("country", "");
    }

    public void setCountry(String country) {
        prefs.edit().putString("country", country).apply();
    }

    /**
     * Whether InstallAppService was started for this package.
     */
    public boolean getPackageService(String packageName) {
        return prefs.getBoolean("service_" + packageName, false);
    }

    public void setPackageService(String packageName, boolean started) {
        prefs.edit().putBoolean("service_" + packageName, started).apply();
    }

    public int getAdType() {
        return prefs.getInt("ad_type", 0);
    }

    public void saveAdType(int adType) {
        prefs.edit().putInt("ad_type", adType).apply();
    }

    /**
     * Keeps an icon as PNG, so a later start puts it back in AdCache without downloading it.
     */
    public void putBitmap(String path, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        prefs.edit().putString("bitmap_" + path, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)).apply();
    }

    public Bitmap getBitmap(String path) {
        String png = prefs.getString("bitmap_" + path, null);
        if (png == null) return null;
        byte[] bytes = Base64.decode(png, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
