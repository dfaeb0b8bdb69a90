/*
 * Behaves like the launcher stub: creating it shows the same short upgrade notice, and finish ends
 * the activity straight away, so it never shows a screen of its own.
 */
package com.priralio.uplusphoto.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public class IntroNotiActivity extends Activity {

    protected Context mContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        Toast.makeText(mContext, "포토앨범이 U+포토 앱으로 업그레이드 되었습니다. 플레이스토어에서 U+포토앱을 다운받아 주세요! ", Toast.LENGTH_SHORT).show();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
