/*
 * Shows a translucent, title-less dialog with an intro loading frame animation that starts as soon
 * as the dialog is created. onCreate sets the layout, sizes the window to wrap its content at the
 * center, and then starts the animation on the image's background.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import lg.uboxtools.R;

public class IntroLoadingDialog extends Dialog {
    public IntroLoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docviewer_intro_loading_dialog);
        setAttributes();
        initLoadingDaialog();
    }

    private void setAttributes() {
        LayoutParams params = getWindow().getAttributes();

        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    private void initLoadingDaialog() {
        ImageView mLoadingAnimation = (ImageView) findViewById(R.id.intro_loading_anim);
        // Setting the animation resource as the background lets getBackground below return it as
        // an AnimationDrawable; the cast fails if the resource is some other kind of drawable.
        mLoadingAnimation
                .setBackgroundResource(R.anim.docviewer_intro_loading_animation);
        AnimationDrawable mAnimation = (AnimationDrawable) mLoadingAnimation
                .getBackground();
        mAnimation.run();
    }
}
