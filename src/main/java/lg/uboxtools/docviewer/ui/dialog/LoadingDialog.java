/*
 * Shows a looping loading animation in a dialog styled by Theme_Loading. The window either wraps
 * its content or, in DocViewer mode, is sized from a drawable's width scaled to the display.
 * onCreate sets the layout, applies the window size and gravity, and then posts the animation
 * start to the image view. Back presses are ignored while the dialog is showing.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import lg.uboxtools.R;

public class LoadingDialog extends Dialog {

    private ImageView mLoadingImageView;
    private AnimationDrawable mLoadingAnimation;
    private boolean mIsDocViewerLoading = false;
    private boolean mIsBackUpLoading = false;
    private Context mContext;

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Loading);
        mContext = context;
    }

    public LoadingDialog(Context context, boolean isDocViewerLoading) {
        super(context, R.style.Theme_Loading);
        mContext = context;
        mIsDocViewerLoading = isDocViewerLoading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docviewer_loading_dialog);
        setAttributes();
        initLoadingDaialog();
    }

    @Override
    public void onBackPressed() {
        // The default back handling, which cancels the dialog, runs only when the dialog is not
        // showing, so back cannot close a visible loading dialog.
        if (!isShowing()) {
            super.onBackPressed();
        }
    }

    private void setAttributes() {
        LayoutParams params = getWindow().getAttributes();

        if (mIsDocViewerLoading) {
            // DocViewer loading scales the window to the device resolution,
            // relative to a 1280px reference on the longer display side
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the size fields are filled and no bitmap is
            // allocated.
            BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.common_loading_c_01, options);

            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();

            float dispWidth = disp.getWidth();
            float dispHeight = disp.getHeight();
            float maxWidth = 0;

            // The longer side is used in either orientation.
            if (dispWidth > dispHeight) {
                maxWidth = dispWidth;
            } else {
                maxWidth = dispHeight;
            }

            float resizeWidth = 0;

            // For example, a 200px-wide drawable with a 1920px longer side gives 200 / 1280 * 1920
            // = 300px for both width and height, so the window stays square; a width of 0 or less,
            // as when the bounds decode fails, falls back to wrap content.
            if (options.outWidth > 0) {
                resizeWidth = ((float) options.outWidth / (float) 1280)
                        * maxWidth;

                params.width = (int) resizeWidth;
                params.height = (int) resizeWidth;
            } else {
                params.width = LayoutParams.WRAP_CONTENT;
                params.height = LayoutParams.WRAP_CONTENT;
            }

            params.gravity = Gravity.CENTER;
        } else {
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
        }

        getWindow().setAttributes(params);
    }

    private void initLoadingDaialog() {
        mLoadingImageView = (ImageView) findViewById(R.id.loading_anim);
        mLoadingImageView
                .setBackgroundResource(R.anim.docviewer_loading_animation);
        try {
            mLoadingAnimation = (AnimationDrawable) mLoadingImageView
                    .getBackground();

            // Posting puts the start on the view's message queue, so it runs after onCreate has
            // returned rather than during it.
            mLoadingImageView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingAnimation.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
