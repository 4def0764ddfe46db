package com.valrefen.wallet.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Details configuring an {@link android.widget.EditText} for
 * {@link ValrefenWalletSdk} Activities.
 */
public final class EditTextConfig implements Parcelable {
    /**
     * Parcel layout is a boolean array of this length, indexed by the two ids below; both sides
     * must agree.
     */
    private static final int NUM_FLAGS = 2;
    @SuppressWarnings("FieldCanBeLocal")
    private static final int REQUIRED_PAYMENT_ID = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private static final int VISIBLE_PAYMENT_ID = 1;

    /**
     * An uneditable, hidden view.
     */
    public static final EditTextConfig GONE = new EditTextConfig(false, false);

    /**
     * An editable, visible view that does not require input.
     */
    public static final EditTextConfig OPTIONAL = new EditTextConfig(false, true);

    /**
     * An editable, visible view that does require input.
     */
    public static final EditTextConfig REQUIRED = new EditTextConfig(true, true);

    private final boolean required;
    private final boolean visible;

    /**
     * Takes a configuration string and translates it into
     * an EditTextConfig constant field, or GONE if the serialized string is invalid.
     *
     * @param serializedString a string of the format "gone", "optional", or "required"
     * @return an EditTextConfig constant
     */
    public static EditTextConfig deserialize(@Nullable String serializedString) {

        // Empty, null, "gone" and any unrecognized value all map to GONE, and matching ignores
        // case.
        if (TextUtils.isEmpty(serializedString)) {
            return GONE;
        }

        switch (serializedString.toLowerCase(Locale.ROOT)) {
            case "optional":
                return OPTIONAL;
            case "required":
                return REQUIRED;
            case "gone": // fall through
            default:
                return GONE;
        }
    }

    private EditTextConfig(Parcel input) {
        boolean[] savedFlags = new boolean[NUM_FLAGS];
        // readBooleanArray fills an array of the given size and requires the parcel to hold
        // exactly NUM_FLAGS entries.
        input.readBooleanArray(savedFlags);

        required = savedFlags[REQUIRED_PAYMENT_ID];
        visible = savedFlags[VISIBLE_PAYMENT_ID];
    }

    public EditTextConfig(boolean required, boolean visible) {
        this.required = required;
        this.visible = visible;
    }

    /**
     * Detects whether this view has input required for forms.
     *
     * @return true if the view needs input for payments
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Detects whether this view is visible and editable.
     *
     * @return true if the view is not hidden
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        boolean[] savedFlags = new boolean[NUM_FLAGS];
        savedFlags[REQUIRED_PAYMENT_ID] = required;
        savedFlags[VISIBLE_PAYMENT_ID] = visible;
        out.writeBooleanArray(savedFlags);
    }

    public static final Parcelable.Creator<EditTextConfig> CREATOR = new Parcelable.Creator<EditTextConfig>() {
        @Override
        public EditTextConfig createFromParcel(Parcel in) {
            return new EditTextConfig(in);
        }

        @Override
        public EditTextConfig[] newArray(int size) {
            return new EditTextConfig[size];
        }
    };
}
