package lg.uboxtools.docviewer.pagecurl.ui.control;

/**
 * Commands a page-curl viewer exposes for jumping to the ends, cropping, and overlay visibility.
 */
public interface PageCurlUiController {
	public void firstPage();
	public void lastPage();
	public void showCropUi();
	public void showUi();
	public void hideUi();
	public void toggleUi();
	public boolean isShowedUi();
	
}
