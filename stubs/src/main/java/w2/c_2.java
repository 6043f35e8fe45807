package w2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import consent.ConsentFormError;

/**
 * Stand-in for the consent SDK's consent information, under the name the game's code calls.
 * Consent is required when the device region (the locale's country) is in the EEA; the status the
 * form records is kept in preferences. Listeners are called on the main thread.
 */
public class c_2 {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    /** Privacy options requirement. */
    public enum c_3 { UNKNOWN, REQUIRED, NOT_REQUIRED }

    public interface OnUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnUpdateFailureListener {
        void onConsentInfoUpdateFailure(ConsentFormError error);
    }

    private final SharedPreferences prefs;
    boolean updated = false;
    boolean required = false;

    c_2(Context context) {
        prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /** Consent status. */
    public int a() {
        if (prefs.getBoolean("obtained", false)) {
            return OBTAINED;
        }
        if (!updated) {
            return UNKNOWN;
        }
        return required ? REQUIRED : NOT_REQUIRED;
    }

    /** Updates the consent information for the device's region. */
    public void b(Activity activity, d_2 params, OnUpdateSuccessListener success, OnUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) {
                failure.onConsentInfoUpdateFailure(new ConsentFormError(1, "The activity is finishing"));
                return;
            }
            required = EEA.contains(Locale.getDefault().getCountry());
            updated = true;
            success.onConsentInfoUpdateSuccess();
        });
    }

    /** Whether the privacy options form must be offered. */
    public c_3 c() {
        if (!updated) {
            return c_3.UNKNOWN;
        }
        return required ? c_3.REQUIRED : c_3.NOT_REQUIRED;
    }

    /** Whether ads may be requested. */
    public boolean d() {
        int status = a();
        return status == NOT_REQUIRED || status == OBTAINED;
    }

    void recordChoice(boolean consent) {
        prefs.edit().putBoolean("obtained", true).putBoolean("consent", consent).apply();
    }
}
