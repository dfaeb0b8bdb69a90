/*
 * Shows, as plain text in a TextView, the extras that the launching intent carries under the key
 * names defined in UBoxUtilService, followed by this app's own version code and name. The type and
 * imoryID lines are always written. The other fields each appear only when their extra is present.
 */
package lg.uboxtools.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import lg.uboxtools.R;

public class ExampleActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_activity);
		Intent i = getIntent();

		String type = i.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_TYPE);
		String imoryID = i.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_IMORYID);

		StringBuffer msg = new StringBuffer();
		// StringBuffer.append with a null String writes "null", so a missing type or imoryID still
		// gives a line: an intent holding only type "BACKUP_SERVICE" yields "Type :
		// BACKUP_SERVICE\nimoryID : null".
		msg.append("Type : ").append(type).append("\n");
		msg.append("imoryID : ").append(imoryID);
		
		// Each optional field below adds its own leading newline, so absent fields leave no blank
		// lines between the ones that exist.
		String subType = i.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SUB_TYPE);
		if (subType != null) {
			msg.append("\n").append("subType : ").append(subType);
		}

		String docID = i.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_DOC_ID);
		if (docID != null) {
			msg.append("\n").append("docID : ").append(docID);
		}

		String docTitle = i.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_DOC_TITLE);
		if (docTitle != null) {
			msg.append("\n").append("docTitle : ").append(docTitle);
		}

		String scrapID = i.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SCRAP_ID);
		if (scrapID != null) {
			msg.append("\n").append("scrapID : ").append(scrapID);
		}

		String scrapTitle = i.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SCRAP_TITLE);
		if (scrapTitle != null) {
			msg.append("\n").append("scrapTitle : ").append(scrapTitle);
		}

		String scrapUrl = i.getStringExtra(UBoxUtilService.UBOXUTIL_EXTRA_NAME_SCRAP_URL);
		if (scrapUrl != null) {
			msg.append("\n").append("scrapUrl : ").append(scrapUrl);
		}

		PackageInfo packageInfo;
		try {
			// The app looks itself up by its own package name with no flags. If that lookup fails,
			// the stack trace is printed and the text simply ends without the version lines.
			packageInfo = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0);
			msg.append("\n").append("versionCode : ").append(packageInfo.versionCode);
			msg.append("\n").append("versionName : ").append(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// textView1 has to exist in the ex_activity layout, or findViewById returns null before
		// setText.
		TextView textView = (TextView) findViewById(R.id.textView1);
		textView.setText(msg);
	}

}
