/*
 * Carries one ad's eight string fields, with getters for all of them and a setter for the ad type
 * only. Writing to a Parcel and reading from one use the same field order, which is the
 * constructor's parameter order. That lets the Parcel constructor pass eight reads straight to the
 * main constructor.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad as the ad server sends it; Parcelable so the screens keep it in their saved state.
 */
public class AdObject implements Parcelable {

    private String name;
    private String description;
    private String icon;
    private String packageName;
    private String developerId;
    private String platform;
    private String country;
    /**
     * "0" when built by AdLoader, and set to "4" by ListActivity.
     */
    private String adType;

    public AdObject(String name, String description, String icon, String packageName,
                    String developerId, String platform, String country, String adType) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.packageName = packageName;
        this.developerId = developerId;
        this.platform = platform;
        this.country = country;
        this.adType = adType;
    }

    /**
     * Reads must follow the order in writeToParcel; since every field is a String, swapping two
     * would exchange values without any error.
     */
    protected AdObject(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Parcelable needs this to rebuild ads from a Bundle or Intent; newArray supplies typed arrays
     * for parcelled lists.
     */
    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the constructor parameters, which the Parcel constructor relies on.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(packageName);
        dest.writeString(developerId);
        dest.writeString(platform);
        dest.writeString(country);
        dest.writeString(adType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Path of the icon below AdRepository.getUrlAdQuality.
     */
    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getCountry() {
        return country;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * The only setter; the other fields are fixed once built.
     */
    public void setAdType(String adType) {
        this.adType = adType;
    }
}
