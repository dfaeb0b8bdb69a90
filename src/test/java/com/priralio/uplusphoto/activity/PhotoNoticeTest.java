/*
 * Robolectric tests that the app's launcher intent resolves to ExLauncherActivity. They also check
 * that it and IntroNotiActivity, once set up, show a toast whose text starts with a fixed phrase
 * and are finishing. Both tests go through assertNoticeAndFinish, which runs an activity through
 * setup before checking the toast and finish state.
 */
package com.priralio.uplusphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The retired photo album's launcher screens show the upgrade notice and close. */
@RunWith(RobolectricTestRunner.class)
public class PhotoNoticeTest {

    private void assertNoticeAndFinish(Class<? extends Activity> cls) {
        // setup drives the activity through create, start and resume, so a notice shown and a
        // finish requested at any of those steps are both seen.
        Activity a = Robolectric.buildActivity(cls, new Intent()).setup().get();
        // Only the latest toast is read, so a later toast from the same activity would replace the
        // one checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("포토앨범이"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void launcherIconOpensNoticeThatCloses() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(ExLauncherActivity.class.getName(), ri.activityInfo.name);
        assertNoticeAndFinish(ExLauncherActivity.class);
    }

    @Test
    public void introNoticeCloses() {
        assertNoticeAndFinish(IntroNotiActivity.class);
    }
}
