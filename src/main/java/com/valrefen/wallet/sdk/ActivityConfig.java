/*
 * Immutable per-screen settings, made with the builder, read from JSON by deserialize or rebuilt
 * from a Parcel. Whether the postal code is required decides requiresAvsVerification, so one
 * EditTextConfig drives both the field and the address check. writeToParcel and the Parcel
 * constructor must keep the same field order, with the CVV flag first.
 */
package com.valrefen.wallet.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a wallet screen asks of the user: a CVV, and the postal code field's configuration.
 */
public final class ActivityConfig implements Parcelable {
    /**
     * Asks for nothing: no CVV, postal code GONE.
     */
    public static final ActivityConfig DEFAULT = builder().build();

    /**
     * Final and set only by the constructors, so one instance can be shared, as DEFAULT is.
     */
    private final boolean requireCvvVerification;
    private final EditTextConfig postalCodeEditTextConfig;

    /**
     * Reads {"requireCvvVerification": boolean, "postalCode": "gone" | "optional" | "required"};
     * an absent key keeps the builder default.
     */
    public static ActivityConfig deserialize(String json) throws JSONException {
        final JSONObject obj = new JSONObject(json);
        final ActivityConfigBuilder builder = builder();

        if (obj.has("requireCvvVerification")) {
            builder.setRequireCvvVerification(obj.getBoolean("requireCvvVerification"));
        }
        if (obj.has("postalCode")) {
            // Per ConfigTest, EditTextConfig.deserialize matches regardless of case and maps
            // unknown text to GONE instead of throwing.
            builder.setPostalCodeEditTextConfig(EditTextConfig.deserialize(obj.getString("postalCode")));
        }
        return builder.build();
    }

    public static ActivityConfigBuilder builder() {
        return new ActivityConfigBuilder();
    }

    public static final class ActivityConfigBuilder {
        private boolean requireCvvVerification;
        /**
         * An untouched builder gives false and GONE, the values that DEFAULT and an empty JSON
         * object end up with.
         */
        private EditTextConfig postalCodeEditTextConfig = EditTextConfig.GONE;

        private ActivityConfigBuilder() {}

        public ActivityConfigBuilder setRequireCvvVerification(boolean requireCvvVerification) {
            this.requireCvvVerification = requireCvvVerification;
            return this;
        }

        public ActivityConfigBuilder setPostalCodeEditTextConfig(EditTextConfig postalCodeEditTextConfig) {
            this.postalCodeEditTextConfig = postalCodeEditTextConfig;
            return this;
        }

        public ActivityConfig build() {
            return new ActivityConfig(requireCvvVerification, postalCodeEditTextConfig);
        }
    }

    private ActivityConfig(boolean requireCvvVerification, EditTextConfig postalCodeEditTextConfig) {
        this.requireCvvVerification = requireCvvVerification;
        this.postalCodeEditTextConfig = postalCodeEditTextConfig;
    }

    /**
     * Reads in the order writeToParcel writes: the CVV flag, then the postal code config.
     */
    private ActivityConfig(Parcel in) {
        requireCvvVerification = in.readByte() == 1;
        // The class loader lets the Parcel resolve the EditTextConfig class that writeParcelable
        // recorded.
        postalCodeEditTextConfig = in.readParcelable(EditTextConfig.class.getClassLoader());
    }

    public boolean requiresCvvVerification() {
        return requireCvvVerification;
    }

    /**
     * Address verification is asked for when the postal code is required.
     */
    public boolean requiresAvsVerification() {
        return postalCodeEditTextConfig.isRequired();
    }

    public EditTextConfig getPostalCodeEditTextConfig() {
        return postalCodeEditTextConfig;
    }

    /**
     * No file descriptors are written, so no content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Stored as one byte, 1 for true and 0 for false, since the reader treats only 1 as true;
        // reordering these two writes breaks the Parcel constructor.
        out.writeByte((byte) (requireCvvVerification ? 1 : 0));
        out.writeParcelable(postalCodeEditTextConfig, flags);
    }

    /**
     * Required by the Parcelable contract; readParcelable and getParcelableExtra use it to rebuild
     * instances.
     */
    public static final Parcelable.Creator<ActivityConfig> CREATOR = new Parcelable.Creator<ActivityConfig>() {
        @Override
        public ActivityConfig createFromParcel(Parcel in) {
            return new ActivityConfig(in);
        }

        @Override
        public ActivityConfig[] newArray(int size) {
            return new ActivityConfig[size];
        }
    };
}
