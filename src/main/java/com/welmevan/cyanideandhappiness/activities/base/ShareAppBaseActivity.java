/*
 * Share screens build on this class in two steps: first a popup fades in while content is written,
 * then the written file goes to the chosen target. Save ends by taking the popup down. Every other
 * target gets an ACTION_SEND limited to that app's package.
 */
package com.welmevan.cyanideandhappiness.activities.base;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmevan.cyanideandhappiness.R;
import com.welmevan.cyanideandhappiness.animation.SpinnerRadarAnimator;
import com.welmevan.cyanideandhappiness.sharing.ShareAppItem;
import com.welmevan.cyanideandhappiness.util.ShareUtil;

import java.io.File;

/**
 * A share screen: the popup that shows while content is written, and the hand-over of the
 * written file (mImagefile) to the chosen app.
 */
public class ShareAppBaseActivity extends BaseActivity {

    /**
     * The share intent is started with this code, so its result comes back to onActivityResult
     * under this value.
     */
    public static final int SHARE_REQUEST_CODE = 20;

    /**
     * Nothing in this class assigns these. A subclass must set mImagefile before shareOnMedia, and
     * the popup views before the show or hide methods, or those calls throw NullPointerException.
     */
    protected File mImagefile;
    protected TextView popupTextView;
    protected LinearLayout headerLayout;
    protected FrameLayout popupLayout;

    /**
     * Fades in the popup with the text, the radar spinner running unless hideSpinner; compact
     * gives the spinner its small size.
     */
    public void showSaveViewAnimatly(int textRes, boolean compact, boolean hideSpinner) {
        SpinnerRadarAnimator spinner = (SpinnerRadarAnimator) findViewById(R.id.spinnerRadar);
        spinner.setParams(compact);
        if (hideSpinner) {
            spinner.hideProgress();
        } else {
            spinner.showProgress();
        }
        popupTextView.setText(textRes);
        // Alpha drops to zero before the view becomes visible, so it never shows at full opacity
        // for a frame before the fade starts.
        popupLayout.setAlpha(0f);
        popupLayout.setVisibility(View.VISIBLE);
        popupLayout.animate().alpha(1f);
    }

    public void hideSlidingViewOnUIThread() {
        // Posted to the UI thread because a worker thread may call this when it finishes writing,
        // and views may only change on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((SpinnerRadarAnimator) findViewById(R.id.spinnerRadar)).hideProgress();
                popupLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * "Save" has already put the content in the camera roll; any other target gets the written
     * file through ACTION_SEND.
     */
    public void shareOnMedia(ShareAppItem item, boolean isGif) {
        if (ShareUtil.SAVE.equals(item.getShareAppImage())) {
            saveBitmapToCameraRoll();
            return;
        }
        // The file name decides first: "x.mp4" is sent as video/mp4 even when isGif is true.
        // Otherwise isGif gives image/gif and anything else image/png. setPackage limits delivery
        // to that one app, and startActivity throws ActivityNotFoundException if it isn't
        // installed.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(item.getPackageName())
                .setType(mImagefile.getName().endsWith(".mp4") ? "video/mp4" : isGif ? "image/gif" : "image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mImagefile));
        startActivityForResult(intent, SHARE_REQUEST_CODE);
    }

    /**
     * Called once the content is in the camera roll: takes the popup down.
     */
    public void saveBitmapToCameraRoll() {
        hideSlidingViewOnUIThread();
    }
}
