package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.List;

import jp.co.norrevia.jibunmain.events.EmptyRecordA;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.RequestStatus;

/**
 * Activity with a progress overlay (CM0100) that can be shown during background communication.
 */
public class ProgressOverlayActivity extends BaseCommActivity {

    /**
     * Stays null until createProgressOverlay() runs; the visibility setters check for null, but
     * show and hide do not.
     */
    private LinearLayout progressOverlay = null;
    /**
     * Follows the overlay's visibility so subclasses can tell whether communication is in
     * progress.
     */
    protected boolean progressShowing = false;
    protected boolean cancelButtonVisible = false;

    /**
     * Set visibility of progress animation overlay.
     * @param visible Set it 'true' if the overlay should be visible.
     */
    private void setProgressVisible(boolean visible) {
        // The title-bar indicator and the overlay are toggled together so the two never disagree.
        setProgressBarIndeterminateVisibility(visible);
        if (visible) {
            progressShowing = true;
            progressOverlay.setVisibility(View.VISIBLE);
        } else {
            progressShowing = false;
            // GONE rather than INVISIBLE, so the hidden overlay takes no space and does not block
            // touches on the content under it.
            progressOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Show the progress indicator.
     */
    private void showProgress() {
        setProgressVisible(true);
    }

    /**
     * Start communication without the communication dialog.
     * @param ifId interface ID
     * @param bundle Bundle; its extras are added to the intent.
     * @param onAbsoluteError passed as ON_ABSOLUTE_ERROR
     */
    @Override
    protected void startCommActivity(int ifId, Bundle bundle, boolean onAbsoluteError) {
        DebugLog.logEnter();
        // Only starts when the status is -1; any other status means a request is already running,
        // and the call is dropped without notice.
        if (RequestStatus.getStatus() == -1) {
            Intent it = new Intent(getApplicationContext(), NoCommDialogCommActivity.class);
            if (bundle != null) {
                it.putExtras(bundle);
            }
            it.putExtra("IF_ID", ifId);
            it.putExtra("ON_ABSOLUTE_ERROR", onAbsoluteError);
            // For a single request the interface ID is also the request code, so onActivityResult
            // can tell single calls apart by ID.
            startActivityForResult(it, ifId);
        }
    }

    /**
     * Start batch communication without the communication dialog.
     *
     * @param ifList list of interfaces to use in the batch request
     * @param bundle Bundle; its extras are added to the intent.
     * @param onErrorResume passed as ON_ERROR_RESUME
     * @param onAbsoluteError passed as ON_ABSOLUTE_ERROR
     */
    @Override
    protected void startBatchCommActivity(List<Integer> ifList,
                                          Bundle bundle,
                                          boolean onErrorResume,
                                          boolean onAbsoluteError) {

        DebugLog.logEnter();
        // A null or empty list starts nothing, so no result ever comes back for request code 900.
        if (null == ifList || ifList.size() <= 0) {
            return;
        }
        final int status = RequestStatus.getStatus();
        // Unboxed into an int array because the intent extra "IF_ID" carries an int[] for batches;
        // a null element throws here.
        final int[] ifIds = new int[ifList.size()];
        for (int i = 0; i < ifList.size(); i++) {
            ifIds[i] = ifList.get(i);
        }
        if (status == -1) {
            Intent it = new Intent(getApplicationContext(), NoCommDialogBatchCommActivity.class);
            if (bundle != null) {
                it.putExtras(bundle);
            }
            it.putExtra("IF_ID", ifIds);
            it.putExtra("ON_ERROR_RESUME", onErrorResume);
            it.putExtra("ON_ABSOLUTE_ERROR", onAbsoluteError);
            // Every batch shares request code 900, so two batches cannot be told apart by their
            // results.
            startActivityForResult(it, 900);
        }
    }

    /**
     * Button and message are set before the overlay is shown, so it never appears with the state
     * of the previous request.
     */
    protected void updateOverlay(final boolean showButton, final boolean showMessage) {
        setCancelButtonVisible(showButton);
        setLongMessageVisible(showMessage);
        showProgress();
    }

    /**
     * Start batch communication.
     * @param ifList list of interfaces to use in the batch request
     * @param bundle Bundle; its extras are added to the intent.
     * @param onErrorResume passed as ON_ERROR_RESUME
     * @param onAbsoluteError passed as ON_ABSOLUTE_ERROR
     */
    protected void startBatchCommQuiet(List<Integer> ifList,
                                       Bundle bundle,
                                       boolean onErrorResume,
                                       boolean onAbsoluteError) {

        DebugLog.logEnter();
        if (null == ifList || ifList.size() <= 0) {
            return;
        }

        final int status = RequestStatus.getStatus();
        final int[] ifIds = new int[ifList.size()];
        for (int i = 0; i < ifList.size(); i++) {
            ifIds[i] = ifList.get(i);
        }
        if (status == -1) {
            Intent it = new Intent(getApplicationContext(), BatchCommActivity.class);
            if (bundle != null) {
                it.putExtras(bundle);
            }
            it.putExtra("IF_ID", ifIds);
            it.putExtra("ON_ERROR_RESUME", onErrorResume);
            it.putExtra("ON_ABSOLUTE_ERROR", onAbsoluteError);
            startActivityForResult(it, 900);
        }
    }

    /**
     * Make the cancel button show up.
     * @param isVisible - if true, then visible.
     */
    protected void setCancelButtonVisible(boolean isVisible) {
        if (progressOverlay != null) {
            Button cancelButton = (Button) findViewById(R.id.CM0100_BUTTON_CANCEL);
            cancelButtonVisible = isVisible;
            // INVISIBLE keeps the button's space, so the overlay layout does not shift when the
            // button toggles.
            cancelButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Make the long-message show up.
     * @param isVisible - if true, then visible.
     */
    protected void setLongMessageVisible(boolean isVisible) {
        if (progressOverlay != null) {
            final TextView msg = (TextView) findViewById(R.id.CM0100_LONG_MESSAGE);
            msg.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hide the progress indicator.
     */
    protected void hideProgress() {
        setProgressVisible(false);
    }

    /**
     * Create the progress overlay.
     */
    protected void createProgressOverlay() {
        DebugLog.logEnter();
        final LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent so addContentView can lay it over the whole content at full
        // size.
        progressOverlay = (LinearLayout) inflater.inflate(R.layout.cm0100, null);
        addContentView(progressOverlay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Make the background un-clickable.
        progressOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // do nothing.
            }
        });

        final ImageView anim = (ImageView)findViewById(R.id.CM0100_ANIMATION);

        // Pivots at the image centre: 0.5 relative to self on both axes gives one full turn per
        // second, repeating forever.
        final RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        anim.startAnimation(rotateAnimation);

        final Button cancelButton = (Button) findViewById(R.id.CM0100_BUTTON_CANCEL);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation is posted as an event and the overlay hidden at once; the request
                // itself is not waited for.
                EventBus.getDefault().post(new EmptyRecordA());
                hideProgress();
            }
        });
        // Starts hidden; showProgress() or updateOverlay() reveal it later.
        hideProgress();
    }

}
