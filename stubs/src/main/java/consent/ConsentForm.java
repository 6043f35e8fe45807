package consent;

/**
 * Stand-in for the consent SDK's form (the UMP SDK is not served here): only the dismissal
 * callback that the game's code implements. The form itself is shown by w2.f_2.
 */
public interface ConsentForm {
    interface ConsentFormCallback {
        void onFormDismissed(ConsentFormError error);
    }
}
