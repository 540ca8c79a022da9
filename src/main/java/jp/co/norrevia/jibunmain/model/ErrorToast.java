package jp.co.norrevia.jibunmain.model;

import android.content.Context;
import android.widget.Toast;

import jp.co.norrevia.jibunmain.R;

/**
 * Shows the common error toast with a singleton Toast instance
 * so repeated errors reuse the same toast object.
 */
public class ErrorToast {
    /**
     * Created only once, using the Context of the first call, and then reused, so later calls show
     * the same toast again.
     */
    private static Toast toast;

    public static void showError(Context context) {
        if (toast == null) {
            toast = Toast.makeText(
                    context,
                    R.string.Cm0400_ERROR_MSG,
                    Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
