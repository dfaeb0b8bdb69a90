/*
 * Holds the numeric server modes 0 to 5 and a base URL for each. RequestUrl.get matches the stored
 * mode against these ints and uses the paired URL.
 */
package lg.uboxtools.docviewer.server.request.constant;

public class ServerURL {
	
	public final static int COMMERCIAL = 0;

	public final static int ALPHA = 1;

	public final static int IMWAS1 = 2;
	public final static int IMWAST1 = 3;
	public final static int IMWAS5 = 4;
	
	public final static int DEVELOP = 5;
	
	public final static String URL_COMMERCIAL = "http://api.docserver.example";
	
	public final static String URL_ALPHA = "http://203.0.113.1";

	public final static String URL_IMWAS1 = "http://203.0.113.2";
	public final static String URL_IMWAST1 = "http://203.0.113.3";
	public final static String URL_IMWAS5 = "http://203.0.113.4";
	
	public final static String URL_DEVELOP = "http://203.0.113.5";
	
	
	public static int SERVERTYPE = 0;
}
