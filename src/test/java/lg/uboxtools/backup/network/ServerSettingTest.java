package lg.uboxtools.backup.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import lg.uboxtools.docviewer.server.request.constant.Command;
import lg.uboxtools.docviewer.server.request.constant.RequestUrl;
import lg.uboxtools.docviewer.server.request.constant.ServerURL;
import lg.uboxtools.docviewer.settings.PrefSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server setting: once set, the URL builders name it instead of the code's hosts, the hidden menu's fixed addresses too. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    @Test
    public void settingReplacesTheServerHosts() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefSetting.setPrefValue(ctx, PrefSetting.PREF_DOC_HIDDEN_SERVER, ServerURL.ALPHA);
        assertEquals(ServerURL.URL_ALPHA + "/scrap.im", RequestUrl.get(ctx, Command.SCRAP_LIST));

        PrefSetting.setPrefValue(ctx, PrefSetting.PREF_SERVER_HOST, "127.0.0.1:8080");
        ServerManager servers = new ServerManager(ctx);
        assertEquals("http://127.0.0.1:8080/scrap.im", RequestUrl.get(ctx, Command.SCRAP_LIST));
        assertEquals("http://127.0.0.1:8080/dtserver.im", RequestUrl.get(ctx, Command.VIEW_DOC));
        assertEquals("http://127.0.0.1:8080/vserver.im", RequestUrl.get(ctx, Command.CUT_DOC_UP_SVR_INFO));
        assertEquals("127.0.0.1:8080", servers.getUBoxServerDomain());
        assertEquals("127.0.0.1:8080", servers.getBackupServerDomain());
    }
}
