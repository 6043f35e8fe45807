package w2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import consent.ConsentForm;
import consent.ConsentFormError;

/**
 * Stand-in for the consent SDK's entry point, under the name the game's code calls. The form is a
 * plain dialog; either choice records consent as obtained.
 */
public class f_2 {
    private static c_2 information;

    /** The consent information. */
    public static synchronized c_2 a(Context context) {
        if (information == null) {
            information = new c_2(context.getApplicationContext());
        }
        return information;
    }

    /** Shows the consent form when consent is required and not obtained yet. */
    public static void b(Activity activity, ConsentForm.ConsentFormCallback callback) {
        c_2 info = a(activity);
        if (!info.updated) {
            dismissWithError(callback, "Consent information was not updated");
        } else if (info.a() == c_2.REQUIRED) {
            showForm(activity, info, callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onFormDismissed(null));
        }
    }

    /** Shows the privacy options form. */
    public static void c(Activity activity, ConsentForm.ConsentFormCallback callback) {
        c_2 info = a(activity);
        if (info.c() != c_2.c_3.REQUIRED) {
            dismissWithError(callback, "Privacy options are not required");
        } else {
            showForm(activity, info, callback);
        }
    }

    private static void dismissWithError(ConsentForm.ConsentFormCallback callback, String message) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFormDismissed(new ConsentFormError(2, message)));
    }

    private static void showForm(Activity activity, c_2 info, ConsentForm.ConsentFormCallback callback) {
        if (activity.isFinishing()) {
            dismissWithError(callback, "The form cannot show: the activity is finishing");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("This app uses your data to personalise ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> {
                    info.recordChoice(true);
                    callback.onFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (dialog, which) -> {
                    info.recordChoice(false);
                    callback.onFormDismissed(null);
                })
                .show();
    }
}
