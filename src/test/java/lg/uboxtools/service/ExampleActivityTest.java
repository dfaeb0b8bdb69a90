/*
 * Starts ExampleActivity directly with five service extras and checks that its text view lists
 * each one as "name : value" on its own line, in a fixed order, followed by the app's version code
 * and version name.
 */
package lg.uboxtools.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import lg.uboxtools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The example screen shows the extras it was started with and the app's version. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void showsExtrasAndVersion() {
        // The keys are the service's own extra-name constants, so the screen receives exactly what
        // the service would pass it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_TYPE, "DOCVIEWER_SERVICE")
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_IMORYID, "imory01")
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SUB_TYPE, "DOCVIEWER")
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_DOC_ID, "77")
                .putExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_DOC_TITLE, "문서");
        Activity a = Robolectric.buildActivity(ExampleActivity.class, i).setup().get();
        // The expected text is the five extras in order, then version code 1 and version name 1.0.
        assertEquals("Type : DOCVIEWER_SERVICE\nimoryID : imory01\nsubType : DOCVIEWER\ndocID : 77\ndocTitle : 문서"
                + "\nversionCode : 1\nversionName : 1.0", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
    }
}
