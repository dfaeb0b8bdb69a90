/*
 * On each connectivity-change broadcast, refreshes the shared NetworkCheckManager's stored network
 * code and then sends an "EXTRA_GET_NETWORK_STATE" broadcast so listeners can read it with
 * getConnectNetwork.
 */
package lg.uboxtools.docviewer.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import lg.uboxtools.docviewer.util.log.LogUtil;

public class NetworkConnectActionReceiver extends BroadcastReceiver
{
	String action;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		action = intent.getAction();
		NetworkCheckManager networkCheckManager = NetworkCheckManager.getInstance(context);
		
		// Any other action is ignored.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
		{
			LogUtil.d("networkCheckManager.checkNetwork() : "+networkCheckManager.checkNetwork());

			String  connect = networkCheckManager.checkNetwork();
			
			networkCheckManager.setConnectNetwork(connect);
			
			Intent i = new Intent("EXTRA_GET_NETWORK_STATE");
			context.sendBroadcast(i);
		}
	}
}
