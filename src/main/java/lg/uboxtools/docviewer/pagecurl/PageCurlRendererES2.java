/*
 * Draws a document viewer's pages with OpenGL ES 2.0 on a GLSurfaceView, in two modes. Curl mode
 * draws the current page, the neighbouring page revealed under a curled corner, the curl's back
 * and its shadows. Pan/zoom mode draws the current page scaled and offset, with neighbours beside
 * it. The view thread hands in touch points and a curl direction under a ReentrantLock; each
 * onDrawFrame copies them, uploads pending page bitmaps from the adapter and picks a render path.
 * onSurfaceCreated must build the shader programs before onSurfaceChanged creates textures and
 * fits the page; setAnimMode starts step animations that each frame advances.
 */
package lg.uboxtools.docviewer.pagecurl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import lg.uboxtools.docviewer.pagecurl.adapter.PageCurlAdapter;
import lg.uboxtools.docviewer.pagecurl.callback.PageCropBitmapCallBack;
import lg.uboxtools.docviewer.pagecurl.util.BufferUtil;
import lg.uboxtools.docviewer.pagecurl.util.PageCurlLog;

/**
 * Renders the pages and a page curl effect with OpenGL ES 2.0.
 */
@TargetApi(8)
public class PageCurlRendererES2 implements GLSurfaceView.Renderer
{
  /**
   * Offset from a fold edge to the top of the curl, set each curl frame in renderPageCurl to the
   * reversed fold normal scaled by B_RADIUS.
   */
  private Vec2 m_vUnitRadius;
  /**
   * Per-line steps along the x and y fold edges: each edge from start to end point divided into
   * m_iLINECOUNT parts.
   */
  private Vec2  m_vUnitStepx = null;
  private Vec2 m_vUnitStepy = null;

  /**
   * Curl radius and arc length, overwritten by computeCurlGeometry each curl frame. The default
   * pair keeps B_HALF_ARC = B_RADIUS × 1.5708 (100 × 1.5708 = 157.08), and the shrunk pair keeps
   * the same ratio, since 0.6366199 × 1.5708 ≈ 1.
   */
  float       B_RADIUS  = 100;
  float       B_HALF_ARC= 157.0796f;
  /**
   * Fold end points in page-local coordinates (start and end on the x edge and on the y edge) plus
   * the unit fold normal, written by calPoint and mirrored back to the chosen corner by
   * computeCurlGeometry; m_vecNormal2 is the per-frame copy the shadow code reads.
   */
  private Vec2 m_vecRoundx_s = new Vec2(), m_vecRoundx_e = new Vec2(), m_vecRoundy_s = new Vec2(), m_vecRoundy_e = new Vec2(), m_vecNormal = new Vec2(), m_vecNormal2 = null;

  /**
   * Fitted page rectangle in view pixels, recomputed by computePageDimensionOnView.
   */
  private float m_fViewPageX0;
  private float m_fViewPageWidth, m_fViewPageHeight;
  /**
   * setDrawMode changes this; onSurfaceChanged switches to 4 whenever the surface is wider than
   * tall.
   */
  private int                     m_iPageUIMode = 0; // 0: page curl, otherwise pan/zoom

  /**
   * The 0-suffixed value is written by other threads under lock; display() copies it into
   * m_iCurlDirection, which all drawing reads. Values 0 to 5 choose the page corner the curl
   * starts from, as mapped in computeCurlGeometry.
   */
  private int       m_iCurlDirection0 = 2, m_iCurlDirection = 2;
  /**
   * Touch fields ending in 0 are the pending values set under lock; the plain ones are the
   * per-frame copies used by geometry and drawing.
   */
  private int       m_iMouseY0 = 0;
  private int       m_iMouseY = 0;
  private int       m_iPrevMouseY = 0;
  private int       m_iMouseX0;
  private int       m_iMouseX;
  private int       m_iPrevMouseX;
  /**
   * View size at surface creation, swapped so width is never larger than height.
   */
  private int       m_iNativeWidth = 0;
  private int       m_iNativeHeight = 0;
  private int       m_iViewWidth = 0;
  private int       m_iViewHeight = 0;
  /**
   * View size minus m_iViewMargin on both sides; all page fitting uses these.
   */
  private int       m_iInViewWidth = 0;
  private int       m_iInViewHeight = 0;
  private int       m_iViewMargin = 0;
  /**
   * Page bitmap size in pixels; 0 width makes computePageDimensionOnView ask the adapter for the
   * current bitmap's size.
   */
  private int       m_iPageWidth = 0;
  private int       m_iPageHeight = 0;
  private boolean                 m_bPageOutline = true;

  /**
   * Optional background bitmap, tiled through texture slot 3; m_iBGw and m_iBGh give the tile size
   * used for the repeat count.
   */
  private Bitmap    mBGImage;
  private int       m_iBGw;
  private int       m_iBGh;
  private Context   mContext = null;
  /**
   * Packed 0xRRGGBB colours for colorVec: BG_COLOR fills the background without an image, DP_COLOR
   * fills a page whose bitmap is missing.
   */
  private int       BG_COLOR = 0x151515;
  private int       DP_COLOR = 0xF0F0F0;

  /**
   * Program handles created in onSurfaceCreated; 0 means compile or link failed.
   */
  private int mQuadProgram, mUniColorProgram, mNoTexProgram, mGrayProgram;
  /**
   * Textured shader pair: positions go through the MVP matrix and the fragment keeps texel RGB
   * while scaling its alpha by the alpha uniform.
   */
  private final String mQuadVtShader =
		  "uniform mat4 mvp_matrix;\n" +
	      "attribute vec4 aPosition;\n" +
	      "attribute vec3 aNormal;\n" +
	      "attribute vec2 aTexCoord;\n" +
	      "varying vec2 vTexCoord;\n" +
	      "varying vec4 vColor;\n" +
	      "void main() {\n" +
	      "  gl_Position = mvp_matrix*aPosition;\n" +
	      "  vTexCoord = aTexCoord;\n" +
	      "}\n";

  private final String mQuadFgShader =
          "precision mediump float;" +
		  "uniform sampler2D timg;" +
		  "uniform float alpha;" +
		  "varying vec4 vColor;" +
		  "varying vec2 vTexCoord;" +
          "void main() {" +
          "  vec4 color = texture2D(timg, vTexCoord);" +
          "  gl_FragColor = vec4(color.x, color.y, color.z, alpha*color.w);" +
          "}";

  /**
   * Per-vertex colour vertex shader, used with mNoTexFgShader for shadows and the back of the
   * curl, and with mGrayFgShader for outlines.
   */
  private final String mNoTexVtShader =
      "uniform mat4 mvp_matrix;\n" +
      "attribute vec4 aPosition;\n" +
      "attribute vec4 aColor;\n" +
      "varying vec4 vColor;\n" +
      "void main() {\n" +
      "  gl_Position = mvp_matrix*aPosition;\n" +
      "  vColor = aColor;\n" +
      "}\n";

  /**
   * Vertex shader that paints every vertex with the uColor uniform, for flat fills.
   */
  private final String mUniColorVtShader =
          "uniform mat4 mvp_matrix;\n" +
          "attribute vec4 aPosition;\n" +
          "uniform vec4 uColor;\n" +
          "varying vec4 vColor;\n" +
          "void main() {\n" +
          "  gl_Position = mvp_matrix*aPosition;\n" +
          "  vColor = uColor;\n" +
          "}\n";

  private final String mNoTexFgShader =
      "precision mediump float;" +
      "varying vec4 vColor;" +
      "void main() {" +
      "  gl_FragColor = vColor;" +
      "}";

  /**
   * Fragment shader that outputs opaque blue whatever its inputs.
   */
  private final String mBlueFgShader =
          "precision mediump float;" +
              "varying vec4 vColor;" +
              "void main() {" +
              "  gl_FragColor = vec4(0.0, 0.0, 1.0, 1.0);" +
              "}";

  /**
   * Outline fragment shader: fixed light gray with the alpha uniform.
   */
  private final String mGrayFgShader =
          "precision mediump float;" +
          "uniform float alpha;" +
          "varying vec4 vColor;" +
          "void main() {" +
          "  gl_FragColor = vec4(0.7, 0.7, 0.7, alpha);" +
          "}";

  // Textures
  private int[]             mTextureIDs = new int[5]; // prevpage, curpage, nextpage, BGImage
  /**
   * Orthographic projection rebuilt by each render path before it draws; every draw helper uploads
   * it, so the viewport and matrix must be set first.
   */
  private float[]           mMVPMatrix = new float[16];
  private PageCurlView      mPageCurlView;
  private Bitmap            mCurPageBitmap;
  /**
   * Neighbour bitmaps from the adapter; null means the slot draws a DP_COLOR placeholder.
   */
  private Bitmap            mPrevPageBitmap, mNextPageBitmap;

  /**
   * Upload state per page slot: 1 and 3 mean an upload is pending, 2 and 4 mean done;
   * changeTextureStatus and makeRedrawTextureStatus move between the pairs.
   */
  private int       m_iCurPageTextureStatus = 0;
  private int       m_iPrevPageTextureStatus = 0;
  private int       m_iNextPageTextureStatus = 0;
  /**
   * Reset on every surface change so onDrawFrame re-uploads mBGImage into the recreated slot 3.
   */
  private boolean              m_bBGTextureCreated = false;
  /**
   * Set by requestSaveCropRect and consumed at the end of the next frame, after everything is
   * drawn.
   */
  private boolean              m_bSaveCropRectImgFile = false;

  /**
   * Starts at -99999; onDrawFrame treats an m_iViewOffsetY of -99999 as unplaced and replaces it
   * with this fitted page top.
   */
  private float              m_fViewPageY0 = -99999.0f;
  /**
   * Frames left before the device-model branch in onDrawFrame goes back to on-demand rendering.
   */
  private int               m_iViewChangeCount = 0;
  
  /**
   * True once slots 0 to 2 have storage from texImage2D at the current page size; texSubImage2D
   * writes into that storage, so any size change must clear it.
   */
  private boolean              m_bTexMemReady = false;

  /** Is the page currently being animated */
  boolean              m_bAnimEffect = false, m_bPageTurn = false;

  /** Lock object for synchronous methods */
  ReentrantLock lock = new ReentrantLock();

  /**
   * Scratch quad shared by renderBackPageCorner and drawShadowExtendedToCorner: four xyz vertices
   * and four RGBA colours, rewritten by each before drawing.
   */
  float[]                   m_fCurlRearCoords = new float[12];
  float[]                   m_fCurlRearColors = new float[16];

  /**
   * Shadow quad under the curl; only the first two vertices receive alpha, so the shadow fades to
   * transparent at the far edge.
   */
  private float[]           m_fShadowVertices = new float[12];
  private float[]           m_fShadowColors = new float[16];
  /**
   * Shadow width in pixels, 50, added beyond the curl.
   */
  private final float       m_fShadow = 0.5f * 100.0f;

  /**
   * Written by renderShadowUnderCurl and read later in the same frame by the back-page and corner
   * shadow passes.
   */
  private float m_fShadowThickness, m_fShadowColor;

  /**
   * Curl apex points on the two edges, computed in renderShadowUnderCurl and reused by the later
   * shadow passes, so that method must run before them.
   */
  private Vec2   m_vTempx = new Vec2(), m_vTempy = new Vec2();

  /**
   * Pan/zoom placement; m_fAdjPageAlpha runs from 0 to 1 during page slide animations and fades
   * the neighbour pages in.
   */
  private int m_iViewOffsetX = 0, m_iViewOffsetY = 0;
  private float m_fScale = 1.0f;
  private float m_fAdjPageAlpha = 0.0f;

  /**
   * GL resources cannot be made here; they need the GL thread, which first arrives in
   * onSurfaceCreated.
   */
  public PageCurlRendererES2(Context context, PageCurlView pageCurlView)
  {
    mContext = context;
    mPageCurlView = pageCurlView;
  }
  
  /**
   * Gates drawLoadingBitmap; frames are drawn only while this is true.
   */
  public void setLoadingProgress(boolean bLoadingProgress) {
	  m_bLoadingProgress = bLoadingProgress;
  }
  
  /**
   * Zeroes touch state and every cached size, so the next computePageDimensionOnView reads the
   * page size again, and cancels the loading timer task while leaving the Timer itself running.
   */
  public void initTouchXYPos() {
	  m_iMouseY0 = m_iMouseX0 = m_iMouseY = m_iMouseX = m_iPrevMouseY = m_iPrevMouseX = 0;
	  m_iNativeWidth = m_iNativeHeight = m_iViewWidth = m_iViewHeight = m_iInViewWidth = m_iInViewHeight = 0;
	  m_iViewMargin = m_iPageWidth = m_iPageHeight = 0;
	  
	  if ( mLoadingTimerTask != null ) {
		  mLoadingTimerTask.cancel();
		  mLoadingTimerTask = null;
	  }
  }

  @TargetApi(8)
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	// Size taken from the view itself, since the surface size arrives later in onSurfaceChanged.
	m_iNativeWidth = mPageCurlView.getWidth();
	m_iNativeHeight = mPageCurlView.getHeight();
	if ( m_iNativeWidth > m_iNativeHeight ) {
		int temp = m_iNativeWidth;
		m_iNativeWidth = m_iNativeHeight;
		m_iNativeHeight = temp;
	}

	// Logs whether a GL error was pending on entry.
	if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
		PageCurlLog.e("opengl error 0");
	} else {
		PageCurlLog.e("no error 0");
	}

	// mProgram defaults to the textured program, used by renderQuad's textured form and by
	// renderNextPage.
	mQuadProgram = createProgram(mQuadVtShader, mQuadFgShader);
	mNoTexProgram = createProgram(mNoTexVtShader, mNoTexFgShader);
	mUniColorProgram = createProgram(mUniColorVtShader, mNoTexFgShader);
	mGrayProgram = createProgram(mNoTexVtShader, mGrayFgShader);
	mProgram = mQuadProgram;

	// No depth test or culling: everything is 2D and drawn back to front, and mirrored quads with
	// negative width flip their winding.
	GLES20.glDisable(GLES20.GL_DITHER);
	GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

	GLES20.glDisable(GLES20.GL_CULL_FACE);
	GLES20.glDisable(GLES20.GL_DEPTH_TEST);

	// With loading frames present, upload them as textures and ask for a render every 100 ms
	// through the timer; the task only renders while no current page bitmap exists.
	mLoadingResIds = mPageCurlView.getLoadingResIds();
	if ( mLoadingResIds != null && mLoadingResIds.length > 0 ) {
		loadBitmapsForLoadingAnimation();

		if ( mLoadingTimerTask == null )
			mLoadingTimerTask = new LoadingTimerTask();
		mTimer.scheduleAtFixedRate(mLoadingTimerTask, 0, 100 );
	}

  }
  
  /**
   * Cancels the timer thread and all its tasks; the field is left null.
   */
  public void releaseTimer() {
	  mTimer.cancel();
	  mTimer = null;
  }
  
  private int[] mLoadingResIds;
  private int[] mLoadingsTextures;
  /**
   * Uploads each loading frame to its own texture, resized to a square whose side scales with the
   * longer display side: a 128-pixel frame stays 128 on a 1280 side and becomes 192 on a 1920
   * side. The first frame's size is the drawn size for all frames.
   */
  private void loadBitmapsForLoadingAnimation() {
	  int count = mLoadingResIds.length;
	  mLoadingsTextures = new int[count];
	  GLES20.glGenTextures(count, mLoadingsTextures, 0);
	  
	  Bitmap loadingBitmap;
	  
      BitmapFactory.Options ops;
      ops = new BitmapFactory.Options();
      // Decode at the resource's pixel size without density scaling, so only the explicit resize
      // below changes it.
      ops.inScaled = false;
      
	  for ( int i = 0; i < count; i++ ) {
		  // A frame that fails to decode keeps its generated texture empty and is skipped.
		  loadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), mLoadingResIds[i], ops );
		  if ( loadingBitmap == null )
			  continue;
		  
		  WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	      Display disp = wm.getDefaultDisplay();
	      float dispWidth = disp.getWidth();
	      float dispHeight = disp.getHeight();
	      // Use the longer display side whatever the orientation.
	      if ( dispWidth > dispHeight )
	    	  dispHeight = dispWidth;
	      float sw = loadingBitmap.getWidth();
	      float ditto = 1280;
	      float reDispWidth = sw / ditto * dispHeight;
		  
	      if ( sw != reDispWidth ) {
	    	  // Height is set from the width, so every frame becomes square.
	    	  Bitmap temp = Bitmap.createScaledBitmap(loadingBitmap, (int)reDispWidth, (int)reDispWidth, false);
	    	  loadingBitmap.recycle();
	    	  loadingBitmap = temp;
	      }
	      
		  if ( loadingBitmap != null ) {
			  if ( i == 0 ) {
				  m_iLoadingBitmapWidth = loadingBitmap.getWidth();
				  m_iLoadingBitmapHeight = loadingBitmap.getHeight();
			  }
	          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mLoadingsTextures[i]);
	          GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	          GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	          GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	          GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

	          // Use Android GLUtils to specify a two-dimensional texture image
	          // from our bitmap
	          GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, loadingBitmap, 0);
	          // The texture holds its own copy after upload, so the bitmap is recycled.
	          loadingBitmap.recycle();
	      }
	  }
  }

  /**
   * Sets the new surface size, recreates textures, marks uploaded pages pending again, refits the
   * page, and resets pan, zoom and the pending touch.
   */
  @TargetApi(8)
  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
	  m_iViewWidth = width;
	  m_iViewHeight = height;
	  // Inner size is computed before the zero guard below, which only affects m_iViewHeight.
	  m_iInViewWidth = m_iViewWidth - (m_iViewMargin * 2);
	  m_iInViewHeight = m_iViewHeight -  (m_iViewMargin * 2);

	  if (m_iViewHeight == 0) {
		  m_iViewHeight = 1; // To prevent divide by zero
	  }

	  // createTextures clears m_bTexMemReady and makeRedrawTextureStatus marks pages pending, so
	  // the next refreshTextures reallocates and re-uploads every page.
	  createTextures( gl );
	  m_bBGTextureCreated = false;
	  makeRedrawTextureStatus();
	  computePageDimensionOnView();

	  // A landscape surface always switches to pan/zoom mode 4.
	  if ( m_iViewWidth > m_iViewHeight ) {
		  setDrawMode(4);
	  }
	  m_iViewOffsetX = 0;
	  m_iViewOffsetY = (int) m_fViewPageY0;
	  m_fScale = 1.0f;
	  m_iMouseY0 = m_iMouseX0 = 0;
	  m_iCurlDirection0 = 2;
	  
	  // For matching devices, render continuously for ten frames; onDrawFrame counts these down
	  // and then returns to on-demand rendering.
	  if ( isGalaxyS2() ) {
		  m_iViewChangeCount = 10;
		  mPageCurlView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	  }
  }
  
  /**
   * True when Build.MODEL, upper-cased, starts with either of two model prefixes; false for a null
   * model.
   */
  private boolean isGalaxyS2() {
	  boolean result = false;
	  
	  String modelName = Build.MODEL;
	  if (modelName != null ) {
		  modelName = modelName.toUpperCase();
		  if ( modelName.startsWith("SHV-E120") || modelName.startsWith("SHW-M250") )
			  result = true;
	  }
	  
	  return result;
  }
  
  /**
   * Old ids are deleted whenever they were generated. Clearing m_bTexMemReady forces
   * refreshTextures to allocate again at the current size.
   */
  private void createTextures(GL10 gl) {
	// A zero first id means the ids were never generated, so nothing is deleted.
	if ( mTextureIDs[0] != 0 )
		GLES20.glDeleteTextures( mTextureIDs.length, mTextureIDs, 0 );
	  
	int count = mTextureIDs.length;
	for ( int i = 0; i < count; i++ ) {
		// Generates one id per slot and sets linear filtering with edge clamping; storage is
		// allocated later.
		GLES20.glGenTextures(1, mTextureIDs, i );
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIDs[i] );
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}
	
	m_bTexMemReady = false;
  }
  
  public void setCurPageTextureStatus(int status) {
	  m_iCurPageTextureStatus = status;
  }
  
  public void setPrevPageTextureStatus(int status) {
	  m_iPrevPageTextureStatus = status;
  }
  
  public void setNextPageTextureStatus(int status) {
	  m_iNextPageTextureStatus = status;
  }
  
  /**
   * True when any page slot has status 1 or 3, i.e. has an upload pending.
   */
  private boolean isTextureRefresh() {
	  boolean result = false;
	  
	  if ( m_iPrevPageTextureStatus == 1 || m_iPrevPageTextureStatus == 3 || 
		   m_iCurPageTextureStatus == 1 || m_iCurPageTextureStatus == 3 || 
		   m_iNextPageTextureStatus == 1 || m_iNextPageTextureStatus == 3 ) {
		  result = true;
	  }
	  return result;
  }
  
  /**
   * Called after uploads: 1 becomes 2 and 3 becomes 4; other values stay.
   */
  private void changeTextureStatus() {
	  if ( m_iPrevPageTextureStatus == 1 ) {
		  m_iPrevPageTextureStatus = 2;
	  }
	  else if ( m_iPrevPageTextureStatus == 3 ) {
		  m_iPrevPageTextureStatus = 4;
	  }
	  
	  if ( m_iCurPageTextureStatus == 1 ) {
		  m_iCurPageTextureStatus = 2;
	  }
	  else if ( m_iCurPageTextureStatus == 3 ) {
		  m_iCurPageTextureStatus = 4;
	  }
	  
	  if ( m_iNextPageTextureStatus == 1 ) {
		  m_iNextPageTextureStatus = 2;
	  }
	  else if ( m_iNextPageTextureStatus == 3 ) {
		  m_iNextPageTextureStatus = 4;
	  }
  }
  
  /**
   * Inverse of changeTextureStatus: uploaded slots return to pending so recreated textures are
   * filled again.
   */
  private void makeRedrawTextureStatus() {
	  if ( m_iPrevPageTextureStatus == 2 ) {
		  m_iPrevPageTextureStatus = 1;
	  }
	  else if ( m_iPrevPageTextureStatus == 4 ) {
		  m_iPrevPageTextureStatus = 3;
	  }
	  
	  if ( m_iCurPageTextureStatus == 2 ) {
		  m_iCurPageTextureStatus = 1;
	  }
	  else if ( m_iCurPageTextureStatus == 4 ) {
		  m_iCurPageTextureStatus = 3;
	  }
	  
	  if ( m_iNextPageTextureStatus == 2 ) {
		  m_iNextPageTextureStatus = 1;
	  }
	  else if ( m_iNextPageTextureStatus == 4 ) {
		  m_iNextPageTextureStatus = 3;
	  }
  }
  
  /**
   * Returns true when nothing needs uploading or the uploads ran. Returns false only when storage
   * must be allocated but the current bitmap is missing, recycled or has no size; display() then
   * draws placeholders.
   */
  public boolean refreshTextures()
  {
	  boolean result = false;
	  
	  PageCurlAdapter adapter = mPageCurlView.getAdapter();
	  if ( adapter != null ) {
		  // An empty document counts as success, with nothing to upload.
		  if ( adapter.getPageTotalCount() <= 0 ) {
			  result = true;
		  }
		  else if ( !isTextureRefresh() ){
			  result = true;
		  }
		  else {
			  // All three bitmaps are fetched even if only one slot is pending, and all available
			  // ones are re-uploaded.
			  mPrevPageBitmap = adapter.getPageBitmap(adapter.getPrevPageNo());
			  mCurPageBitmap = adapter.getPageBitmap(adapter.getCurPageNo());
			  mNextPageBitmap = adapter.getPageBitmap(adapter.getNextPageNo());
			  
			  if ( !m_bTexMemReady ) {
				  // w and h only gate allocation; storage always takes the current bitmap's size.
				  int w = m_iPageWidth, h = m_iPageHeight;
				  if ( mCurPageBitmap == null || mCurPageBitmap.isRecycled() )
					  return result;
				  
				  if ( w <= 0 || h <= 0 ) {
					  w = mCurPageBitmap.getWidth();
					  h = mCurPageBitmap.getHeight();
				  }
				  
				  if ( w <= 0 || h <= 0 )
					  return result;
				  
		          // Allocate all three slots at the current page's size, so the sub-image uploads
		          // below write into storage of that size.
		          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIDs[0]);
		          GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mCurPageBitmap, 0);
		          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIDs[1]);
		          GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mCurPageBitmap, 0);
		          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIDs[2]);
		          GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mCurPageBitmap, 0);
		          
		          m_bTexMemReady = true;
			  }
			  
			  // Neighbours are written at offset 0,0 only when the adapter says they exist and the
			  // bitmap is usable; otherwise the slot keeps old contents.
			  if ( adapter.hasPrevPage() && mPrevPageBitmap != null && !mPrevPageBitmap.isRecycled() ) {
		          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIDs[0]);
		          GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mPrevPageBitmap);
		      }
			  
			  if ( mCurPageBitmap != null && !mCurPageBitmap.isRecycled() ) {
		          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIDs[1]);
		          GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mCurPageBitmap);
			  }
			  
			  if ( adapter.hasNextPage() && mNextPageBitmap != null && !mNextPageBitmap.isRecycled() ) {
		          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIDs[2]);
		          GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mNextPageBitmap);
			  }
			  
			  // Runs even if some bitmaps were skipped, so those slots are not retried until their
			  // status is set again.
			  changeTextureStatus();
			  
			  result = true;
		  }
	  }
	  
	  return result;
  }
  
  /**
   * Fits the page to the inner view width and places it vertically. Example: inner 720×1100, page
   * 600×800 gives height 800 × 720/600 = 960, and since 960 < 1100 the top is 550 − 480 = 70.
   * Returns false only when the size is unknown and there is no adapter.
   */
  boolean computePageDimensionOnView() {

	boolean okay = false;
	// A zero width means unknown: read it from the current bitmap and drop the texture storage
	// when the size changed.
	if ( m_iPageWidth == 0 ) {
		PageCurlAdapter adapter = mPageCurlView.getAdapter();
		if ( adapter == null ) {
			return okay;
		}
		else {
			Bitmap temp = adapter.getPageBitmap(adapter.getCurPageNo());
			if ( temp != null ) {
				if ( m_iPageWidth != temp.getWidth() || m_iPageHeight != temp.getHeight() )
					m_bTexMemReady = false;
				m_iPageWidth = temp.getWidth();
				m_iPageHeight = temp.getHeight();
			}
		}
	}
	
	// No size yet: fill the inner view at the origin.
	if (m_iPageWidth == 0) {
		m_fViewPageWidth = m_iInViewWidth;
		m_fViewPageHeight = m_iInViewHeight;
		m_fViewPageX0 = 0;

		m_fViewPageY0 = 0;
	}
	else {
		// Fit page to view
		m_fViewPageWidth = m_iInViewWidth;
		// Scale the height by the same factor as the width to keep the aspect ratio.
		m_fViewPageHeight = m_iPageHeight * ((float)m_iInViewWidth / (float)m_iPageWidth);

		m_fViewPageX0 = 0;
		// A short page is centred; a taller one gets a negative offset equal to inner height minus
		// page height, so its upper end lines up with the top of the view.
		if ( m_fViewPageHeight < m_iInViewHeight )
			m_fViewPageY0 = (m_iInViewHeight / 2) - (m_fViewPageHeight / 2);
		else
			m_fViewPageY0 = m_iInViewHeight - m_fViewPageHeight;
	}
	
	okay = true;
	return okay;
  }

  public float getViewPageWidth() {
	  return m_fViewPageWidth;
  }

  public float getViewPageHeight() {
	  return m_fViewPageHeight;
  }

  public float getViewPageY0() {
	  return m_fViewPageY0;
  }

  /**
   * Frame order: clear, background, pages, loading overlay, then any pending crop readback, so the
   * readback captures the finished frame.
   */
  public void onDrawFrame(GL10 gl)
  {
	GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
  	GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
    
  	// Upload the background once per surface, with repeat wrapping so fillBackgroundWithImage can
  	// tile it.
  	if ( mBGImage != null && !m_bBGTextureCreated ) {
  		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mTextureIDs[3] );
	    GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, mBGImage, 0);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
	    m_bBGTextureCreated = true;
	}
      
	if ( mBGImage != null )
        fillBackgroundWithImage();
    else
        fillBackgroundWithColor(BG_COLOR);
  
	if ( computePageDimensionOnView() ) {
		// Replaces an unplaced vertical offset with the fitted page top.
		if ( m_iViewOffsetY == -99999 )
			m_iViewOffsetY = (int) m_fViewPageY0;

        // An animation step moves the touch point or pan state itself and then calls display().
        if (m_bAnimEffect)
            continueAnimEffect();
        else
            display();

        // The loading overlay shows only while no current page bitmap is held and the view reports
        // no load error.
        if (mPageCurlView.getPageLoadError() == false && mCurPageBitmap == null)
            drawLoadingBitmap();

		if ( isGalaxyS2() ) {
			if ( !m_bAnimEffect && m_iViewChangeCount == 0 )
				mPageCurlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

			if ( m_iViewChangeCount > 0 )
				m_iViewChangeCount--;
		}

		// Cleared before saving, so one request gives one readback.
		if ( m_bSaveCropRectImgFile ) {
			m_bSaveCropRectImgFile = false;
			saveCropRectImgFile();
		}
	}
  }

  /**
   * Copies the pending touch and direction under lock so one frame never mixes values from two
   * updates, then uploads pages and draws the active mode.
   */
  public void display()
  {
	lock.lock();
	m_iMouseX = m_iMouseX0;
	m_iMouseY = m_iMouseY0;
	m_iCurlDirection = m_iCurlDirection0;
	lock.unlock();

	PageCurlAdapter adapter = mPageCurlView.getAdapter();
	if ( adapter != null && adapter.getPageTotalCount() > 0 ) {
		// Failed uploads draw placeholder rectangles instead of pages.
		if ( !refreshTextures() )
			renderDefaultPage();
		else {
			if ( m_iPageUIMode == 0 )
				renderPageCurl();
			else
				renderPagePanZoom();
		}
	}
  }
  
  /**
   * Draws the curl in page-local coordinates, back to front: current page, revealed neighbour,
   * shadow under the curl, curled strip, back corner, outline, corner shadow.
   */
  private void renderPageCurl() {
	// Viewport covers only the fitted page, so x and y below run from 0 to the page size.
	GLES20.glViewport(m_iViewMargin, (int) m_fViewPageY0 + m_iViewMargin, (int) m_fViewPageWidth, (int) m_fViewPageHeight + 1 );
    Matrix.orthoM(mMVPMatrix, 0, 0, m_fViewPageWidth, 0, (float) m_fViewPageHeight + 1.0f, -1, 1);

    // Clamp the touch inside the page vertically; directions 4 and 5 pin it to the page bottom.
    if ( m_iMouseY < m_fViewPageY0 + 1 || m_iCurlDirection == 4 ||
    		m_iCurlDirection == 5 )
    	m_iMouseY = (int) m_fViewPageY0 + 1;
    if ( m_iMouseY > m_fViewPageY0 + m_fViewPageHeight )
    	m_iMouseY = (int) ( m_fViewPageY0 + m_fViewPageHeight );

    computeCurlGeometry();
    
    // move to local variable to prevent from mixing old coord, new coord
    Vec2 vecRoundx_s = new Vec2( m_vecRoundx_s );
    Vec2 vecRoundx_e = new Vec2( m_vecRoundx_e );
    Vec2 vecRoundy_s = new Vec2( m_vecRoundy_s );
    Vec2 vecRoundy_e = new Vec2( m_vecRoundy_e );
    Vec2 vecNormal = new Vec2( m_vecNormal );

    // Later passes read the normal through this copy.
    m_vecNormal2 = vecNormal;
    m_vUnitStepx = vecRoundx_e.minus(vecRoundx_s).divide((float)m_iLINECOUNT);
    m_vUnitStepy = vecRoundy_e.minus(vecRoundy_s).divide((float)m_iLINECOUNT);
    // Points from the fold edge toward the curl top, opposite the normal, with length B_RADIUS.
    m_vUnitRadius = vecNormal.minus().times(B_RADIUS);
    
    // Texture step per curl line along each edge: with a half arc of 157.08, a normal y of 0.8 and
    // 20 lines, 157.08 / (0.8 × 10) = 19.6 pixels.
    m_fTLength = B_HALF_ARC / (vecNormal.y * (m_iLINECOUNT / 2));
    m_fTLength_b = B_HALF_ARC / (vecNormal.x * (m_iLINECOUNT / 2));
    
    if ( mCurPageBitmap != null )
        renderQuad( 0.0f, 0.0f, m_fViewPageWidth, m_fViewPageHeight, mTextureIDs[1], m_bPageOutline, 1.0f, false);
    else {
        renderQuad( 0.0f, 0.0f, m_fViewPageWidth, m_fViewPageHeight, DP_COLOR );
        if ( m_bPageOutline )
        	renderQuadStroke( 0.0f, 0.0f, m_fViewPageWidth, m_fViewPageHeight );
    }

    // Neighbour triangle drawn over the current page in the region the curl uncovered.
    renderNextPage(0.0f);
    if(m_bPageOutline) renderQuadStroke( 0.0f, 0.0f, m_fViewPageWidth, m_fViewPageHeight );

    // Must precede renderCurledBackPage and drawShadowExtendedToCorner, which read the apex points
    // and shadow values it sets.
    renderShadowUnderCurl();

    renderCurledBackPage(0.0f, m_fViewPageWidth, m_fViewPageHeight);

    renderBackPageCorner(0.0f);
    if (m_bPageOutline) drawCornerOutline(0.0f);
    drawShadowExtendedToCorner(0.0f);
  }
  
  /**
   * Placeholder used when page textures are not ready: a DP_COLOR rectangle at the pan/zoom
   * placement, plus one neighbour placeholder on the side the page was dragged away from.
   */
  private void renderDefaultPage() {
	  
	GLES20.glViewport( m_iViewMargin, m_iViewMargin, m_iInViewWidth, m_iInViewHeight );
    Matrix.orthoM(mMVPMatrix, 0, 0, m_iInViewWidth, 0, m_iInViewHeight, -1, 1);

    // Zoom scales the fitted size; the offset is the bottom-left corner in inner-view pixels.
    float zoomedWidth = m_fViewPageWidth * m_fScale;
    float zoomedHeight = m_fViewPageHeight * m_fScale;
    renderQuad( m_iViewOffsetX, m_iViewOffsetY, zoomedWidth, zoomedHeight, DP_COLOR );
        
    if (m_bPageOutline) {
    	renderQuadStroke( m_iViewOffsetX, m_iViewOffsetY, zoomedWidth, zoomedHeight );
    }
    
    final float marginY = m_iViewOffsetY + (zoomedHeight - m_fViewPageHeight) * 0.5f;
    // At scale 1 neighbours follow the vertical pan; when zoomed they stay at the fitted top.
    final float y1 = (m_fScale == 1.0) ? m_iViewOffsetY : (float) m_fViewPageY0;
    final float alpha = m_fAdjPageAlpha;
    if (m_fScale == 1.0) {}
    // A negative offset means the page moved left, so the following page shows 10 pixels to its
    // right; a positive offset shows the previous page 10 pixels to its left.
    if ( m_iViewOffsetX < 0 ) {
    	renderQuad( m_iViewOffsetX + zoomedWidth + 10, y1, m_fViewPageWidth, m_fViewPageHeight, DP_COLOR );
        if ( m_bPageOutline )
        	renderQuadStroke( m_iViewOffsetX + zoomedWidth + 10, y1, m_fViewPageWidth, m_fViewPageHeight );
    }
    else if ( m_iViewOffsetX > 0 ) {
    	renderQuad( m_iViewOffsetX - m_fViewPageWidth - 10, y1, m_fViewPageWidth, m_fViewPageHeight, DP_COLOR );
        if ( m_bPageOutline )
        	renderQuadStroke( m_iViewOffsetX - m_fViewPageWidth - 10, y1, m_fViewPageWidth, m_fViewPageHeight );
    }
  }
  
  /**
   * Pan/zoom path: the current page at offset and scale, and the neighbour on the exposed side at
   * fitted size with a 10-pixel gap.
   */
  private void renderPagePanZoom() {
	  
	GLES20.glViewport( m_iViewMargin, m_iViewMargin, m_iInViewWidth, m_iInViewHeight );
    Matrix.orthoM(mMVPMatrix, 0, 0, m_iInViewWidth, 0, m_iInViewHeight, - 1, 1);
  
    float zoomedWidth = m_fViewPageWidth * m_fScale;
    float zoomedHeight = m_fViewPageHeight * m_fScale;
    if ( mCurPageBitmap != null )
      renderQuad( m_iViewOffsetX, m_iViewOffsetY, zoomedWidth, zoomedHeight, mTextureIDs[1], m_bPageOutline, 1.0f, false);
    else {
      renderQuad( m_iViewOffsetX, m_iViewOffsetY, zoomedWidth, zoomedHeight, DP_COLOR );

      if ( m_bPageOutline )
        renderQuadStroke( m_iViewOffsetX, m_iViewOffsetY, zoomedWidth, zoomedHeight );
    }
  
    final float marginY = m_iViewOffsetY + (zoomedHeight - m_fViewPageHeight) * 0.5f;
    final float y1 = (m_fScale == 1.0) ? m_iViewOffsetY : (float) m_fViewPageY0;
    // Neighbours are opaque at scale 1 and otherwise fade in with the slide animation's progress.
    final float alpha = (m_fScale == 1.0) ? 1.0f : m_fAdjPageAlpha;
    // Negative offset exposes the next page (slot 2) on the right; positive exposes the previous
    // page (slot 0) on the left.
    if ( m_iViewOffsetX < 0 ) {
      if ( mNextPageBitmap != null )
            renderQuad( m_iViewOffsetX + zoomedWidth + 10, y1, m_fViewPageWidth, m_fViewPageHeight, mTextureIDs[2], m_bPageOutline, alpha, false);
      else { 
          renderQuad( m_iViewOffsetX + zoomedWidth + 10, y1, m_fViewPageWidth, m_fViewPageHeight, DP_COLOR );
          if ( m_bPageOutline )
            renderQuadStroke( m_iViewOffsetX + zoomedWidth + 10, y1, m_fViewPageWidth, m_fViewPageHeight );
      }
    }
    else if ( m_iViewOffsetX > 0 ) {
      if ( mPrevPageBitmap != null )
            renderQuad( m_iViewOffsetX - m_fViewPageWidth - 10, y1, m_fViewPageWidth, m_fViewPageHeight, mTextureIDs[0], m_bPageOutline, alpha, false);
      else {
          renderQuad( m_iViewOffsetX - m_fViewPageWidth - 10, y1, m_fViewPageWidth, m_fViewPageHeight, DP_COLOR );
          if ( m_bPageOutline )
            renderQuadStroke( m_iViewOffsetX - m_fViewPageWidth - 10, y1, m_fViewPageWidth, m_fViewPageHeight );
      }
    }
  }
  
  /**
   * Fills the whole surface, margins included, with a packed RGB colour.
   */
  private void fillBackgroundWithColor(int color) {
	  
	GLES20.glViewport( 0, 0, m_iViewWidth, m_iViewHeight );
    Matrix.orthoM(mMVPMatrix, 0, 0, m_iViewWidth, 0, m_iViewHeight, -1, 1);
    renderQuad(0, 0, m_iViewWidth, m_iViewHeight, color);
  }

 
  /**
   * Tiles the background texture over the whole surface using the repeat UV scaling in renderQuad.
   */
  private void fillBackgroundWithImage() {
      GLES20.glViewport(0, 0, m_iViewWidth, m_iViewHeight);
      Matrix.orthoM(mMVPMatrix, 0, 0, m_iViewWidth, 0, m_iViewHeight, -1, 1);
      renderQuad(0.0f, 0.0f, m_iViewWidth, m_iViewHeight, mTextureIDs[3], false, 1.0f, true);
  }
  
  /**
   * Two triangles over vertices 0-2-1 and 0-3-2, and a closed loop of four line segments for
   * outlines.
   */
  private final byte[] mQuadIndices = new byte[] {
    0, 2, 1, 0, 3, 2
  };
  private final byte[] mLNIndices = new byte[] {
    0, 1, 1, 2, 2, 3, 3, 0
  };

  /**
   * UVs per vertex in mQuadCoords order: top-left, top-right, bottom-right, bottom-left. Bitmap
   * row 0 lands at the top vertices; mQuadUVs2 mirrors u for negative widths.
   */
  private float[] mQuadUVs = new float[] {
	    0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f
  };
  private float[] mQuadUVs2 = new float[] {
	    1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f
  };
  
  final float[] mQuadColors = new float[] {0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f,0f,0f,1f,0f,0f,0f,1f};
  /**
   * Shared scratch for four xyz vertices; z stays 0 and each quad helper rewrites x and y.
   */
  final float[] mQuadCoords = new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,0f,0f,0f};

  /**
   * Draws a textured rectangle with alpha through mProgram, optionally with a gray outline; repeat
   * tiles the texture by the background tile size. Blending is enabled here only when alpha is
   * below 1.
   */
  private void renderQuad(float x0, float y0, float width, float height, int texid, boolean boundary, float alpha, boolean repeat) {

    mQuadCoords[0] = x0; mQuadCoords[1] = height + y0;
    mQuadCoords[3] = width + x0; mQuadCoords[4] = height + y0;
    mQuadCoords[6] = width + x0; mQuadCoords[7] = y0;
    mQuadCoords[9] = x0; mQuadCoords[10] = y0;

    if (repeat) {
      // Tile counts: a 1080-wide surface over a 256-wide tile gives u up to 4.22.
      final float nu = width / m_iBGw;
      final float nv = height / m_iBGh;

      for (int i = 0; i < 8; i += 2) {
          mQuadUVs[i] *= nu; mQuadUVs[i + 1] *= nv;
          mQuadUVs2[i] *= nu; mQuadUVs2[i + 1] *= nv;
      }
    }
    
    FloatBuffer fbVertex = BufferUtil.createFloatBuffer(mQuadCoords);
    FloatBuffer fbTextures = BufferUtil.createFloatBuffer(mQuadUVs);
    FloatBuffer fbTextures2 = BufferUtil.createFloatBuffer(mQuadUVs2);
    ByteBuffer bbIndex = BufferUtil.createByteBuffer(mQuadIndices);
    
    // Uniform and attribute locations are looked up on every call.
    int posloc = GLES20.glGetAttribLocation(mProgram, "aPosition");
    int texcoordloc = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
    int matloc = GLES20.glGetUniformLocation(mProgram, "mvp_matrix");
    int alphaloc = GLES20.glGetUniformLocation(mProgram, "alpha");

    GLES20.glUseProgram(mProgram);
    GLES20.glUniformMatrix4fv(matloc, 1, false, mMVPMatrix, 0);
    GLES20.glUniform1f(alphaloc, alpha);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texid);
    GLES20.glVertexAttribPointer(posloc, 3, GLES20.GL_FLOAT, false, 0, fbVertex);
    GLES20.glEnableVertexAttribArray ( posloc );
    
    if ( texcoordloc >= 0 ) {
    	// A negative width places the right edge left of x0, so the mirrored UVs keep the image
    	// facing the right way.
    	if ( width < 0 )
    		GLES20.glVertexAttribPointer ( texcoordloc, 2,	GLES20.GL_FLOAT, false, 0, fbTextures2 );
    	else
    		GLES20.glVertexAttribPointer ( texcoordloc, 2,	GLES20.GL_FLOAT, false, 0, fbTextures );
      
    	GLES20.glEnableVertexAttribArray(texcoordloc);
    }
  
    if (alpha < 1.0f) {
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
      GLES20.glEnable(GLES20.GL_BLEND);
    }
    
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_BYTE, bbIndex);
    // Outline reuses the same vertex buffer with the gray program and the same alpha.
    if ( boundary ) {
    	GLES20.glUseProgram(mGrayProgram);
    	alphaloc = GLES20.glGetUniformLocation(mGrayProgram, "alpha");
    	GLES20.glUniform1f(alphaloc, alpha);
    	posloc = GLES20.glGetAttribLocation(mGrayProgram, "aPosition");
    	matloc = GLES20.glGetUniformLocation(mGrayProgram, "mvp_matrix");
    	GLES20.glUniformMatrix4fv(matloc, 1, false, mMVPMatrix, 0);
    	GLES20.glVertexAttribPointer(posloc, 3, GLES20.GL_FLOAT, false, 0, fbVertex);
    	GLES20.glEnableVertexAttribArray ( posloc );
        ByteBuffer bbIndex2 = BufferUtil.createByteBuffer(mLNIndices);
        GLES20.glDrawElements(GLES20.GL_LINES, 8, GLES20.GL_UNSIGNED_BYTE, bbIndex2);
    }
    
    if (alpha < 1.0f) {
      GLES20.glDisable(GLES20.GL_BLEND); 
    }
    
    // Undo the repeat scaling: every non-zero UV goes back to 1, restoring the unit square for the
    // next call.
    for ( int i = 0; i < 8; i += 1 ) {
		if ( mQuadUVs[i] != 0.0f )
			mQuadUVs[i] = 1.0f;
		
		if ( mQuadUVs2[i] != 0.0f )
			mQuadUVs2[i] = 1.0f;
    }
    
  }

  private float[] mColorVec = new float[4];
  /**
   * Splits 0xRRGGBB into 0-1 channels with alpha 1; 0x151515 gives 21/255 ≈ 0.082 for each
   * channel.
   */
  private void colorVec(float[] colvec, int col) {
	float r = col >> 16;
	float g = (col >> 8) % 256;
	float b = col % 256;
    colvec[0] = r / 255.0f; colvec[1] = g / 255.0f; colvec[2] = b / 255.0f; colvec[3] = 1.0f;
  }

  /**
   * Flat-colour rectangle through the uniform-colour program, without blending.
   */
  public void renderQuad(float x0, float y0, float width, float height, int color) {

    mQuadCoords[0] = x0; mQuadCoords[1] = height + y0;
    mQuadCoords[3] = width + x0; mQuadCoords[4] = height + y0;
    mQuadCoords[6] = width + x0; mQuadCoords[7] = y0;
    mQuadCoords[9] = x0; mQuadCoords[10] = y0;
    
    FloatBuffer fbVertex = BufferUtil.createFloatBuffer(mQuadCoords);
    ByteBuffer bbIndex = BufferUtil.createByteBuffer(mQuadIndices);

    int posloc = GLES20.glGetAttribLocation(mUniColorProgram, "aPosition");
    int matloc = GLES20.glGetUniformLocation(mUniColorProgram, "mvp_matrix");
    int colloc = GLES20.glGetUniformLocation(mUniColorProgram, "uColor");
    GLES20.glUseProgram(mUniColorProgram);
    GLES20.glUniformMatrix4fv(matloc, 1, false, mMVPMatrix, 0);
    colorVec(mColorVec, color);
    GLES20.glUniform4fv(colloc, 1, mColorVec, 0);
    
    GLES20.glVertexAttribPointer(posloc, 3, GLES20.GL_FLOAT, false, 0, fbVertex);
    GLES20.glEnableVertexAttribArray(posloc);
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_BYTE, bbIndex);
  }

  /**
   * Gray rectangle outline. The alpha uniform is not set here, so the gray program uses the last
   * value set by renderQuad's outline pass.
   */
  public void renderQuadStroke(float x0, float y0, float width, float height) {

    mQuadCoords[0] = x0; mQuadCoords[1] = height + y0;
    mQuadCoords[3] = width + x0; mQuadCoords[4] = height + y0;
    mQuadCoords[6] = width + x0; mQuadCoords[7] = y0;
    mQuadCoords[9] = x0; mQuadCoords[10] = y0;
    
    FloatBuffer fbVertex = BufferUtil.createFloatBuffer(mQuadCoords);
    
    GLES20.glUseProgram(mGrayProgram);

    int posloc = GLES20.glGetAttribLocation(mGrayProgram, "aPosition");
    int matloc = GLES20.glGetUniformLocation(mGrayProgram, "mvp_matrix");
	GLES20.glUniformMatrix4fv(matloc, 1, false, mMVPMatrix, 0);
	GLES20.glVertexAttribPointer(posloc, 3, GLES20.GL_FLOAT, false, 0, fbVertex);
	GLES20.glEnableVertexAttribArray ( posloc );
    ByteBuffer bbIndex2 = BufferUtil.createByteBuffer(mLNIndices);
	GLES20.glDrawElements(GLES20.GL_LINES, 8, GLES20.GL_UNSIGNED_BYTE, bbIndex2);
  }

  
  /**
   * Maps a from the range a0..a1 linearly onto b0..b1: interp(0, 10, 5, 100, 200) = 150. Equal a0
   * and a1 divide by zero.
   */
  private float interp(float a0, float a1, float a, float b0, float b1) {
 	 return ((b1-b0)*(a-a0))/(a1-a0) + b0;
  }
 
  /**
   * Draws the area the curl uncovers as a triangle strip: fold start on the x edge, the page
   * corner, fold start on the y edge, and a fourth vertex when clipping is needed. UVs are u =
   * x/width and v = 1 − y/height.
   */
  public void renderNextPage( float y0 ) {
    // FIXME: create permanent buffer
    float[] nextPageCoords = new float[12];
    float[] nextPageUVs = new float[8];
    byte[]  nextPageIndices = new byte[4];
    // Vertex 1 is the corner, set per direction below; the strip order 1, 0, 2, 3 starts from it.
    nextPageCoords[0] = m_vecRoundx_s.x; nextPageCoords[1] = m_vecRoundx_s.y + y0; nextPageCoords[2] = 0;
    nextPageCoords[3] = 0; nextPageCoords[4] = 0; nextPageCoords[5] = 0;
    nextPageCoords[6] = m_vecRoundy_s.x; nextPageCoords[7] = m_vecRoundy_s.y + y0; nextPageCoords[8] = 0;
    nextPageCoords[9] = 0; nextPageCoords[10] = 0; nextPageCoords[11] = 0;
    nextPageUVs[0] = m_vecRoundx_s.x / (float)m_fViewPageWidth;
    nextPageUVs[1] = 1.0f - m_vecRoundx_s.y / (float)m_fViewPageHeight;
    nextPageUVs[2] = 0.0f; nextPageUVs[3] = 0.0f;
    nextPageUVs[4] = m_vecRoundy_s.x / (float)m_fViewPageWidth;      
    nextPageUVs[5] = 1.0f - m_vecRoundy_s.y / (float)m_fViewPageHeight;
    nextPageUVs[6] = 0.0f; nextPageUVs[7] = 0.0f;
    nextPageIndices[0] = 1;
    nextPageIndices[1] = 0;
    nextPageIndices[2] = 2;
    nextPageIndices[3] = 3;
    
    // Corner per direction: 0 at (0, height), 1 at (width, height), 2 and 4 at (0, 0), 3 and 5 at
    // (width, 0).
    switch( m_iCurlDirection ) {
    case 0:
    	nextPageUVs[2] = 0.0f;                   nextPageUVs[3] = 0.0f;
    	nextPageCoords[3] = 0.0f;               nextPageCoords[4] = m_fViewPageHeight + y0; nextPageCoords[5] = 0.0f;
    break;
    case 1:
    	nextPageUVs[2] = 1.0f;                   nextPageUVs[3] = 0.0f;
    	nextPageCoords[3] = m_fViewPageWidth; nextPageCoords[4] = m_fViewPageHeight + y0; nextPageCoords[5] = 0.0f;
    break;
    case 2:
    case 4:
    	nextPageUVs[2] = 0.0f;                   nextPageUVs[3] = 1.0f;
    	nextPageCoords[3] = 0.0f;               nextPageCoords[4] = y0;     nextPageCoords[5] = 0.0f;
    break;
    case 3:
    case 5:
    	nextPageUVs[2] = 1.0f;                   nextPageUVs[3] = 1.0f;
  	    nextPageCoords[3] = m_fViewPageWidth; nextPageCoords[4] = y0;     nextPageCoords[5] = 0.0f;
    break;
    }
    int npts = 3;
    // When the y-edge start lies past the page height, both edges toward it are cut at the page
    // height, turning the triangle into a four-vertex strip with UVs interpolated the same way.
    if (m_vecRoundy_s.y > m_fViewPageHeight + y0) {
      nextPageCoords[9] = interp( nextPageCoords[7], nextPageCoords[1],
    		  	  m_fViewPageHeight + y0, nextPageCoords[6],  nextPageCoords[0]);  nextPageCoords[10] = m_fViewPageHeight + y0;
      nextPageUVs[6] = interp( nextPageCoords[7], nextPageCoords[1],
    		  	 (m_fViewPageHeight + y0), nextPageUVs[4],  nextPageUVs[0] );
      nextPageUVs[7] = interp( nextPageCoords[7], nextPageCoords[1],
    		    (m_fViewPageHeight + y0), nextPageUVs[5],  nextPageUVs[1] );
      nextPageCoords[6] = interp( nextPageCoords[7], nextPageCoords[4],
    		  	 (m_fViewPageHeight + y0), nextPageCoords[6],  nextPageCoords[3] );
      nextPageUVs[4] = interp( nextPageCoords[7], nextPageCoords[4],
    		    (m_fViewPageHeight + y0), nextPageUVs[4],  nextPageUVs[2] );
      nextPageUVs[5] = interp( nextPageCoords[7], nextPageCoords[4],  
    		    (m_fViewPageHeight + y0), nextPageUVs[5],  nextPageUVs[3] );
      nextPageCoords[7] = m_fViewPageHeight + y0;
      npts = 4;
    }
   
    FloatBuffer fbNextPageVertex = BufferUtil.createFloatBuffer(nextPageCoords);
    FloatBuffer fbNextPageTextures = BufferUtil.createFloatBuffer(nextPageUVs);
    ByteBuffer bbNextPageIndex = BufferUtil.createByteBuffer(nextPageIndices);
    
    boolean pageReady = true;
    // Directions 0, 2 and 4 reveal the previous page (slot 0) and the rest reveal the next page
    // (slot 2); a missing bitmap gives a DP_COLOR fill.
    if ( m_iCurlDirection != 0 && m_iCurlDirection != 4 && m_iCurlDirection != 2 ) {
    	if ( mNextPageBitmap != null )
    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIDs[2]);
    	else
    		pageReady = false;
    }
    else if ( mPrevPageBitmap != null ) {
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIDs[0]);
    }
    else {
    	pageReady = false;
    }

    int program = pageReady ? mProgram : mUniColorProgram;
    GLES20.glEnable(GLES20.GL_TEXTURE_2D);
    
    int posloc = GLES20.glGetAttribLocation(program, "aPosition");
    int matloc = GLES20.glGetUniformLocation(program, "mvp_matrix");

    GLES20.glUseProgram(program);
    GLES20.glUniformMatrix4fv(matloc, 1, false, mMVPMatrix, 0);
    if ( pageReady ) {
	    int texcoordloc = GLES20.glGetAttribLocation(program, "aTexCoord");
	    GLES20.glEnableVertexAttribArray(texcoordloc);
	    GLES20.glVertexAttribPointer(texcoordloc, 2, GLES20.GL_FLOAT, false, 0, fbNextPageTextures );
	    int alphaloc = GLES20.glGetUniformLocation(program, "alpha");
	    GLES20.glUniform1f(alphaloc, 1.0f);
    }
    else {
        int colloc = GLES20.glGetUniformLocation(program, "uColor");
        colorVec(mColorVec, DP_COLOR);
        GLES20.glUniform4fv(colloc, 1, mColorVec, 0);
    }
    
    GLES20.glEnableVertexAttribArray ( posloc );
    GLES20.glVertexAttribPointer(posloc, 3,	GLES20.GL_FLOAT, false, 0, fbNextPageVertex);
    GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, npts, GLES20.GL_UNSIGNED_BYTE, bbNextPageIndex);
    
    GLES20.glDisable(GLES20.GL_TEXTURE_2D);
  }
  
  /**
   * Draws the soft shadow the curl casts on the page: a quad from the two fold starts pushed back
   * along the normal, opaque by thickness near the fold and transparent at the far side.
   */
  public void renderShadowUnderCurl() {
    // Draw shadow under the curl. Shadow is drawn along borders defined by
    // m_vecRoundx_s and m_vecRoundy_s.
    m_vTempy = m_vecRoundy_s.plus(m_vUnitStepy.times(m_iLINECOUNT/2)).plus(m_vUnitRadius);    

    // Apex of the curl on each edge: the middle line plus the full radius offset, stored for the
    // later passes.
    m_vTempx = m_vecRoundx_s.plus(m_vUnitStepx.times(m_iLINECOUNT/2)).plus(m_vUnitRadius); 

    // How far each shadow edge reaches: the distance along the normal from apex to fold end, plus
    // the 50-pixel shadow width.
    float shadowx = (m_vecRoundx_e.x - m_vTempx.x) * m_vecNormal2.x +
                        (m_vecRoundx_e.y - m_vTempx.y) * m_vecNormal2.y + m_fShadow;
    
    float shadowy = (m_vecRoundy_e.x - m_vTempy.x) * m_vecNormal2.x +
                    (m_vecRoundy_e.y - m_vTempy.y) * m_vecNormal2.y + m_fShadow;
    
    // curl-shadow adjusted
    m_fShadowVertices[0] = m_vecRoundy_s.x; m_fShadowVertices[1] = m_vecRoundy_s.y;
    m_fShadowVertices[3] = m_vecRoundx_s.x; m_fShadowVertices[4] = m_vecRoundx_s.y;
    m_fShadowVertices[6] = m_vecRoundy_s.x - m_vecNormal2.x * shadowy; m_fShadowVertices[7] = m_vecRoundy_s.y - m_vecNormal2.y * shadowy;
    m_fShadowVertices[9] = m_vecRoundx_s.x - m_vecNormal2.x * shadowx; m_fShadowVertices[10] = m_vecRoundx_s.y - m_vecNormal2.y * shadowx;
    
    // Four vertices as one strip: the two fold starts, then their shifted copies.
    byte[] curlShadowIndices = new byte[4];
    curlShadowIndices[0] = 0; curlShadowIndices[1] = 1; curlShadowIndices[2] = 2; curlShadowIndices[3] = 3;
    // Slope of the fold line through the two start points, or 5 when they share an x value.
    float gradient = (float) 5;
    if ( m_vecRoundx_s.x - m_vecRoundy_s.x != 0 ) 
       gradient = (m_vecRoundx_s.y - m_vecRoundy_s.y) / (m_vecRoundx_s.x - m_vecRoundy_s.x);
    
    // Intercept of the line with that slope through the shifted y-edge vertex.
    float c = m_vecRoundy_s.y - m_vecNormal2.y * shadowy - (m_vecRoundy_s.x - m_vecNormal2.x * shadowy) * gradient;
    
    // Distance from the x-edge start to that line, |−m·x + y − c| / √(m² + 1), which sets the
    // shadow thickness.
    m_fShadowThickness = Math.abs(-(gradient * m_vecRoundx_s.x) + m_vecRoundx_s.y - c) / (float) Math.sqrt(gradient * gradient + 1);
    
    // Shadow opacity grows with thickness: 50 pixels gives 0.5 × 0.8 = 0.4.
    m_fShadowColor = (m_fShadowThickness / 100.0f) * 0.8f;
    m_fShadowColors[3] = m_fShadowColor;    
    m_fShadowColors[7] = m_fShadowColor;
      
    FloatBuffer fbCurlShadow = BufferUtil.createFloatBuffer(m_fShadowVertices);
    FloatBuffer fbCurlShadowColor = BufferUtil.createFloatBuffer(m_fShadowColors);
    ByteBuffer bbCurlShadowIndices = BufferUtil.createByteBuffer(curlShadowIndices);
    int posLoc = GLES20.glGetAttribLocation(mNoTexProgram, "aPosition");
	int colLoc = GLES20.glGetAttribLocation(mNoTexProgram, "aColor");
	int matLoc = GLES20.glGetUniformLocation(mNoTexProgram, "mvp_matrix");
	GLES20.glUseProgram(mNoTexProgram);
	GLES20.glUniformMatrix4fv(matLoc, 1, false, mMVPMatrix, 0);
	GLES20.glEnableVertexAttribArray ( posLoc );
	GLES20.glVertexAttribPointer(posLoc, 3,	GLES20.GL_FLOAT, false, 0, fbCurlShadow);
    GLES20.glEnableVertexAttribArray ( colLoc );
    GLES20.glVertexAttribPointer(colLoc, 4, GLES20.GL_FLOAT, false, 0, fbCurlShadowColor);	    
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, curlShadowIndices.length, GLES20.GL_UNSIGNED_BYTE, bbCurlShadowIndices);
    GLES20.glDisable(GLES20.GL_BLEND);
  }
  
  private float[]             mBackPageColor = new float[] {0.9f, 0.9f, 0.9f, 1.0f};  
  
  /**
   * Back-of-curl colour; alpha is always 1.
   */
  public void setBackPageColor(float r, float g, float b) {
    mBackPageColor[0] = r; mBackPageColor[1] = g; mBackPageColor[2] = b; mBackPageColor[3] = 1.0f;
  }
  
  /**
   * Number of lines across the curl; arrays below are sized from it at construction, and the index
   * lists are written out for 20.
   */
  private int         m_iLINECOUNT = 20;
  private float       m_fTLength, m_fTLength_b;
  /**
   * Per line, two vertices (y edge then x edge): 42 vertices of xyz and RGBA, and 2-float UVs
   * stored four per line.
   */
  float[]             curlFrontColors = new float[ 4 * (m_iLINECOUNT+1) * 2 ];
  float[]             curlShadowColors = new float[ 4 * (m_iLINECOUNT+1) * 2 ];
  float[]             curlFrontCoords = new float[ 6 * (m_iLINECOUNT+1) ];
  float[]             curlFrontUVs = new float[ 6 * (m_iLINECOUNT+1) ]; 
  float[]             curlShadowVertex = new float[ 6 * (m_iLINECOUNT+1) ];
  
  byte[]          curlFrontIndices1 = { 0, 1, 2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
  byte[]          curlFrontIndices2 = { 20,21,22, 23 ,24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41 };
  private ByteBuffer m_bbCurlFrontIndex1, m_bbCurlFrontIndex2; 
  
  public void renderCurledBackPage(float y0, float m_fViewPageWidth, float m_fViewPageHeight) {
    GLES20.glEnable(GLES20.GL_BLEND);
      
    boolean pageReady = false;
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    if ( mCurPageBitmap != null ) {
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIDs[1]);
    	pageReady = true;
    }
    
    for ( int i = 0; i < curlFrontColors.length; i += 4 ) {
        curlFrontColors[i] = mBackPageColor[0]; curlFrontColors[i+1] = mBackPageColor[1];
        curlFrontColors[i+2] = mBackPageColor[2]; curlFrontColors[i+3] = mBackPageColor[3];
    }
    
    // Shadow alpha starts at zero and is set only near the apex below.
    for ( int i = 0; i < curlShadowColors.length; i++ ) {
      curlShadowColors[i] = 0.0f;
    }
    
    // The curl's own shadow is 30% of the ground shadow's opacity.
    final float shadowColor2 = m_fShadowColor * 0.3f;

    for (int idx = 0; idx <= m_iLINECOUNT; ++idx) {
      double w = Math.sin(3.141592f * idx * 0.5 / 10.0);
      // Each edge's texture point moves back by m_fTLength or m_fTLength_b per line, so the strip
      // samples the page as if laid flat from the fold.
      curlFrontUVs[idx * 4] = m_vecRoundy_s.x / m_fViewPageWidth;				 // Start Y
      curlFrontUVs[idx * 4 + 1] = 1.0f - ((m_vecRoundy_s.y - m_fTLength * idx) / m_fViewPageHeight);	 	
      
      curlFrontUVs[idx * 4 + 2] = (m_vecRoundx_s.x - m_fTLength_b * idx) / m_fViewPageWidth;				// Start X
      curlFrontUVs[idx * 4 + 3] = 1.0f - (m_vecRoundx_s.y / m_fViewPageHeight);

      Vec2 temp = m_vecRoundy_s.plus(m_vUnitStepy.times(idx)).plus(m_vUnitRadius.times((float)w));
      curlFrontCoords[ idx * 6]         = temp.x;  curlFrontCoords[ idx * 6 + 1]   = temp.y;  curlFrontCoords[ idx * 6 + 2]   = 0;
      Vec2 temp2 = m_vecRoundx_s.plus(m_vUnitStepx.times(idx)).plus(m_vUnitRadius.times((float)w));
      curlFrontCoords[ idx * 6 + 3]   = temp2.x;  curlFrontCoords[ idx * 6 + 4]   = temp2.y;  curlFrontCoords[ idx * 6 + 5]   = 0;
      
      // Distances from each vertex to the apex along the normal; within the shadow thickness,
      // alpha is (50 − l)/50 × the curl shadow, so l = 10 with 0.12 gives 0.096.
      float l0 = Math.abs((temp.x - m_vTempx.x) * m_vecNormal2.x + (temp.y - m_vTempx.y) * m_vecNormal2.y);
      float l1 = Math.abs((curlFrontCoords[idx * 6 + 3] - m_vTempx.x) * m_vecNormal2.x + ((curlFrontCoords[idx * 6 + 4]) - m_vTempx.y) * m_vecNormal2.y);
            
      if (l0 < m_fShadowThickness) curlShadowColors[idx*8 + 3] = (m_fShadow - l0) / m_fShadow * shadowColor2;
      if (l1 < m_fShadowThickness) curlShadowColors[idx*8 + 4 + 3] = (m_fShadow - l1) / m_fShadow * shadowColor2;
    }
    
    FloatBuffer fbCurlFrontVertex = BufferUtil.createFloatBuffer(curlFrontCoords);
    FloatBuffer fbCurlFrontColor = BufferUtil.createFloatBuffer(curlFrontColors);
    FloatBuffer fbCurlFrontTexture = BufferUtil.createFloatBuffer(curlFrontUVs);
    m_bbCurlFrontIndex1 = BufferUtil.createByteBuffer(curlFrontIndices1);
    m_bbCurlFrontIndex2 = BufferUtil.createByteBuffer(curlFrontIndices2);
    FloatBuffer fbCurlShadowColors = BufferUtil.createFloatBuffer(curlShadowColors);
    
    int program = pageReady ? mQuadProgram : mUniColorProgram;		// 0 : texture
    
	int posLoc = GLES20.glGetAttribLocation(program, "aPosition");
	int matLoc = GLES20.glGetUniformLocation(program, "mvp_matrix");
	GLES20.glUseProgram(program);
	
    if ( pageReady ) {
	    int alphaloc = GLES20.glGetUniformLocation(program, "alpha");
	    GLES20.glUniform1f(alphaloc, 1.0f);
	    int texCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoord");
	    GLES20.glEnableVertexAttribArray(texCoordLoc);
	    GLES20.glVertexAttribPointer( texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, fbCurlFrontTexture );
    }
    else {
        int colloc = GLES20.glGetUniformLocation(program, "uColor");
        colorVec(mColorVec, DP_COLOR);
        GLES20.glUniform4fv(colloc, 1, mColorVec, 0);
    }
    
    GLES20.glUniformMatrix4fv(matLoc, 1, false, mMVPMatrix, 0);
	GLES20.glEnableVertexAttribArray ( posLoc );
	GLES20.glVertexAttribPointer(posLoc, 3,	GLES20.GL_FLOAT, false, 0, fbCurlFrontVertex);
	// First half of the strip, textured with the current page or flat DP_COLOR.
	GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, curlFrontIndices1.length, GLES20.GL_UNSIGNED_BYTE, m_bbCurlFrontIndex1);
    
	// Second half drawn twice with the same vertices: opaque back colour, then the blended shadow
	// colours on top.
	posLoc = GLES20.glGetAttribLocation(mNoTexProgram, "aPosition");
	int colLoc = GLES20.glGetAttribLocation(mNoTexProgram, "aColor");
	matLoc = GLES20.glGetUniformLocation(mNoTexProgram, "mvp_matrix");
	GLES20.glUseProgram(mNoTexProgram);
	
	// used for no texture(gray)
	GLES20.glUniformMatrix4fv(matLoc, 1, false, mMVPMatrix, 0);
	GLES20.glEnableVertexAttribArray ( posLoc );
	GLES20.glVertexAttribPointer(posLoc, 3,	GLES20.GL_FLOAT, false, 0, fbCurlFrontVertex);
    GLES20.glEnableVertexAttribArray ( colLoc );
    GLES20.glVertexAttribPointer(colLoc, 4, GLES20.GL_FLOAT, false, 0, fbCurlFrontColor );	    
    GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, curlFrontIndices2.length, GLES20.GL_UNSIGNED_BYTE, m_bbCurlFrontIndex2);
    
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glEnableVertexAttribArray(colLoc);
    GLES20.glVertexAttribPointer(colLoc, 4, GLES20.GL_FLOAT, false, 0, fbCurlShadowColors);
    GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, curlFrontIndices2.length, GLES20.GL_UNSIGNED_BYTE, m_bbCurlFrontIndex2);
    GLES20.glDisable(GLES20.GL_BLEND);
       
  }

  /**
   * Draws the back of the curled corner as a back-colour triangle from the touch point to the two
   * fold end points, split into two triangles when clipped.
   */
  private void renderBackPageCorner(float y0) {
    // Draw the back side of the curled corner

    for ( int i = 0; i < m_fCurlRearColors.length; i += 4 ) {
    	m_fCurlRearColors[i] = mBackPageColor[0];
    	m_fCurlRearColors[i + 1] = mBackPageColor[1];
    	m_fCurlRearColors[i + 2] = mBackPageColor[2];
    	m_fCurlRearColors[i + 3] = mBackPageColor[3];
    }
    // Vertex 0 is overwritten below with the touch point in page-local coordinates.
    m_fCurlRearCoords[0]  = 0; m_fCurlRearCoords[1] = y0; m_fCurlRearCoords[2] = 0;
    m_fCurlRearCoords[3]  = m_vecRoundx_e.x; m_fCurlRearCoords[4] = m_vecRoundx_e.y + y0; m_fCurlRearCoords[5] = 0; 
    m_fCurlRearCoords[6]  = m_vecRoundy_e.x; m_fCurlRearCoords[7] = m_vecRoundy_e.y + y0; m_fCurlRearCoords[8] = 0;
    m_fCurlRearCoords[9]  = 0; m_fCurlRearCoords[10] = 0 + y0; m_fCurlRearCoords[11] = 0;
    m_fCurlRearCoords[0]  = m_iMouseX; m_fCurlRearCoords[1] = m_iMouseY - m_fViewPageY0; m_fCurlRearCoords[2] = 0;

    int nidx = 3;
    byte[] curlRearIndices = { 0, 1, 2, 0, 2, 3 };
    // When the y-edge end lies above the view height, the triangle is cut there and a fourth
    // vertex closes the second triangle.
    if ( m_vecRoundy_e.y > m_iViewHeight ) {
       m_fCurlRearCoords[9] = interp( m_fCurlRearCoords[1], m_fCurlRearCoords[7], m_iViewHeight, m_fCurlRearCoords[0], m_fCurlRearCoords[6] );
       m_fCurlRearCoords[10] = m_iViewHeight;     
       m_fCurlRearCoords[6] = interp( m_fCurlRearCoords[4], m_fCurlRearCoords[7], m_iViewHeight, m_fCurlRearCoords[3], m_fCurlRearCoords[6] );
       m_fCurlRearCoords[7] = m_iViewHeight;
       
       nidx = 6;
    }
    
    FloatBuffer fbCurlRearVertex = BufferUtil.createFloatBuffer(m_fCurlRearCoords);
    FloatBuffer fbCurlRearColor = BufferUtil.createFloatBuffer(m_fCurlRearColors);
    ByteBuffer fbCurlRearIndex = BufferUtil.createByteBuffer(curlRearIndices);
    int posLoc = GLES20.glGetAttribLocation(mNoTexProgram, "aPosition");
    int colLoc = GLES20.glGetAttribLocation(mNoTexProgram, "aColor");
    int matLoc = GLES20.glGetUniformLocation(mNoTexProgram, "mvp_matrix"); 	// no texture
    GLES20.glUseProgram(mNoTexProgram);
    GLES20.glUniformMatrix4fv(matLoc, 1, false, mMVPMatrix, 0);
    GLES20.glEnableVertexAttribArray ( posLoc );
    GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 0, fbCurlRearVertex );	    
    GLES20.glEnableVertexAttribArray(colLoc);
    GLES20.glVertexAttribPointer(colLoc, 4, GLES20.GL_FLOAT, false, 0, fbCurlRearColor );	    
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, nidx, GLES20.GL_UNSIGNED_BYTE, fbCurlRearIndex );
  }

  public void drawCornerOutline(float y0) {
    // Draw curve lines for a bit more realistic 3D feel
    // Left side for left bound
    GLES20.glLineWidth(1.0f);
    // 86 RGBA colours, all opaque black, and 86 xyz vertices: four for the straight edges, 40 per
    // curved edge and two for the apex line.
    float[] curlLineColors = new float[ 344 ];  
    for (int i=0; i < curlLineColors.length; i+=4) {
    	curlLineColors[i] = 0; curlLineColors[i + 1] = 0; curlLineColors[i + 2] = 0; curlLineColors[i + 3] = 1;
    }
    
    float[] curlLineCoords = new float[ 258 ];
    // Two straight lines from the touch point to the fold end points.
    curlLineCoords[0] = m_iMouseX; curlLineCoords[1] = m_iMouseY - m_fViewPageY0; curlLineCoords[2] = 0;
    curlLineCoords[3] = m_vecRoundx_e.x; curlLineCoords[4] = m_vecRoundx_e.y + y0; curlLineCoords[5] = 0;
    curlLineCoords[6] = m_iMouseX; curlLineCoords[7] = m_iMouseY - m_fViewPageY0; curlLineCoords[8] = 0;
    curlLineCoords[9] = m_vecRoundy_e.x; curlLineCoords[10] = m_vecRoundy_e.y + y0; curlLineCoords[11] = 0;
    // Directions 4 and 5 pin the touch end of both lines to y = 1.
    if( m_iCurlDirection == 4 || m_iCurlDirection == 5 ) {
    	curlLineCoords[7] = 1; curlLineCoords[1] = 1;
    }
    
    // Cut the y-edge line at the page height when its end lies beyond it.
    if ( m_vecRoundy_e.y > m_fViewPageHeight ) {
        curlLineCoords[9] = interp( curlLineCoords[10], curlLineCoords[7], m_fViewPageHeight, curlLineCoords[9], curlLineCoords[6]);
        curlLineCoords[10] = m_fViewPageHeight;
    }
    
    int j = 12;
    // Curved x edge as 20 segments, each joining line i−1 to line i lifted by the sine weight.
    for ( int i=1; i <= m_iLINECOUNT; ++i ) {
      double wt = Math.sin(3.141592f * (i-1) * 0.5f / 10.0f);
      double w = Math.sin(3.141592f * (i) * 0.5f / 10.0f);
      Vec2 temp1 = m_vecRoundx_s.plus(m_vUnitStepx.times((i-1))).plus(m_vUnitRadius.times((float)wt));
      curlLineCoords[j++] = temp1.x; curlLineCoords[j++] = temp1.y + y0; curlLineCoords[j++] = 0;
      temp1 = m_vecRoundx_s.plus(m_vUnitStepx.times(i)).plus(m_vUnitRadius.times((float)w));
      curlLineCoords[j++] = temp1.x; curlLineCoords[j++] = temp1.y + y0; curlLineCoords[j++] = 0;
    }
    
    // Right side for right bound    
    if ( m_vecRoundy_e.y < m_fViewPageHeight + 100 ) {
      // Curved y edge, built only when its end lies within 100 pixels past the page height.
      for ( int i=1; i <= m_iLINECOUNT; ++i ) {
    	double wt = Math.sin(3.141592f * (i-1) * 0.5f / 10.0f);
    	double w = Math.sin(3.141592f * (i) * 0.5f / 10.0f);
    	Vec2 temp1 = m_vecRoundy_s.plus(m_vUnitStepy.times((i-1))).plus(m_vUnitRadius.times((float)wt));
        curlLineCoords[j++] = temp1.x; curlLineCoords[j++] = temp1.y + y0; curlLineCoords[j++] = 0;
        temp1 = m_vecRoundy_s.plus(m_vUnitStepy.times(i)).plus(m_vUnitRadius.times((float)w));
        curlLineCoords[j++] = temp1.x; curlLineCoords[j++] = temp1.y + y0; curlLineCoords[j++] = 0;
      }
    }
    
    // Straight line between the two apex points.
    int t = m_iLINECOUNT/2;
    Vec2 temp1 = m_vecRoundy_s.plus(m_vUnitStepy.times(t)).plus(m_vUnitRadius);
    curlLineCoords[j++] = temp1.x; curlLineCoords[j++] = temp1.y + y0; curlLineCoords[j++] = 0;
    temp1 = m_vecRoundx_s.plus(m_vUnitStepx.times(t)).plus(m_vUnitRadius);
    curlLineCoords[j++] = temp1.x; curlLineCoords[j++] = temp1.y + y0; curlLineCoords[j++] = 0;
    
    if ( m_vecRoundy_e.y > m_fViewPageHeight ) {
        curlLineCoords[j-6] = interp( curlLineCoords[j-5], curlLineCoords[j-2], m_fViewPageHeight, curlLineCoords[j-6], curlLineCoords[j-3]);
        curlLineCoords[j-5] = m_fViewPageHeight;        
    }
    
    FloatBuffer fbCurlLineVertex = BufferUtil.createFloatBuffer(curlLineCoords);
    FloatBuffer fbCurlLineColor = BufferUtil.createFloatBuffer(curlLineColors);
    
    int posLoc = GLES20.glGetAttribLocation(mNoTexProgram, "aPosition");
    int colLoc = GLES20.glGetAttribLocation(mNoTexProgram, "aColor");
    int matLoc = GLES20.glGetUniformLocation(mNoTexProgram, "mvp_matrix");
    GLES20.glUseProgram(mNoTexProgram);
	GLES20.glUniformMatrix4fv(matLoc, 1, false, mMVPMatrix, 0);
	GLES20.glEnableVertexAttribArray ( posLoc );
    GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 0, fbCurlLineVertex);	    
    GLES20.glEnableVertexAttribArray(colLoc);
    GLES20.glVertexAttribPointer(colLoc, 4, GLES20.GL_FLOAT, false, 0, fbCurlLineColor);	    
    // Draws the first four vertices: the two straight lines from the touch point.
    GLES20.glDrawArrays(GLES20.GL_LINES, 0, 4);
  }  
  
  // Draw shadow on the page next to the curl, starting from the
  // curl lines (m_vecRoundx_e and m_vecRoundy_e)
  public void drawShadowExtendedToCorner(float y0) {
    // Clear all four colours; only vertices 0 and 1 get alpha below, so the shadow fades toward
    // vertices 2 and 3.
    for ( int k=0; k < 16; k++ ) {
      m_fCurlRearColors[k] = 0;
    }
    
    final float x1,y1;
    final float shadowColor2 = m_fShadowColor * 0.3f;
    float   max_shadow = 50.0f;  
        
    // Fraction of the way from the x-edge end toward the touch point at which the shadow stops:
    // (50 + apex offset along the normal) / (touch offset along the normal), capped at 1.
    x1 = (max_shadow + ((m_vTempx.x - m_vecRoundx_e.x) * m_vecNormal2.x +
                             (m_vTempx.y - m_vecRoundx_e.y) * m_vecNormal2.y)) 
                             / 
                             ((m_iMouseX - m_vecRoundx_e.x) * m_vecNormal2.x +
      		                  (m_iMouseY - m_fViewPageY0 - m_vecRoundx_e.y) * m_vecNormal2.y);
    float k0 = x1;
    if ( k0 > 1.0f ) {
      k0 = 1.0f;
    }
    // Opacity at the x-edge end falls as the end moves away from the apex along the normal.
    m_fCurlRearColors[3] = (max_shadow - (  (m_vecRoundx_e.x - m_vTempx.x) * m_vecNormal2.x +
                                            (m_vecRoundx_e.y - m_vTempx.y) * m_vecNormal2.y)) / max_shadow * shadowColor2;

    y1 = (max_shadow + ((m_vTempx.x - m_vecRoundy_e.x) * m_vecNormal2.x +
                             (m_vTempx.y - m_vecRoundy_e.y) * m_vecNormal2.y)) 
                             / 
                             ((m_iMouseX - m_vecRoundy_e.x) * m_vecNormal2.x +
                              (m_iMouseY - m_fViewPageY0 - m_vecRoundy_e.y) * m_vecNormal2.y);
    float k1 = y1;
    
    if ( k1 > 1.0f ) {
      k1 = 1.0f;
    }
    m_fCurlRearColors[7] = (max_shadow - (  (m_vecRoundy_e.x - m_vTempx.x) * m_vecNormal2.x +
                                            (m_vecRoundy_e.y - m_vTempx.y) * m_vecNormal2.y)) / max_shadow * shadowColor2;
    
    // Quad: the two fold end points, then their points moved toward the touch point by k0 and k1.
    m_fCurlRearCoords[0] = m_vecRoundx_e.x; m_fCurlRearCoords[1] = m_vecRoundx_e.y;
    m_fCurlRearCoords[3] = m_vecRoundy_e.x; m_fCurlRearCoords[4] = m_vecRoundy_e.y;
    m_fCurlRearCoords[6] = m_vecRoundx_e.x + ((m_iMouseX - m_vecRoundx_e.x) * k0);
    m_fCurlRearCoords[7] = m_vecRoundx_e.y + ((m_iMouseY - m_fViewPageY0 - m_vecRoundx_e.y) * k0);
    m_fCurlRearCoords[9] = m_vecRoundy_e.x + ((m_iMouseX - m_vecRoundy_e.x) * k1);
    m_fCurlRearCoords[10] = m_vecRoundy_e.y + ((m_iMouseY - m_fViewPageY0 - m_vecRoundy_e.y) * k1);

    
    // Cut edges that run more than 100 pixels past the view height, interpolating colour along
    // with position.
    if ( m_fCurlRearCoords[4] > m_iViewHeight + 100 ) {
       m_fCurlRearCoords[3] = interp( m_fCurlRearCoords[1], m_fCurlRearCoords[4], m_iViewHeight + 100, m_fCurlRearCoords[0], m_fCurlRearCoords[3] );
       m_fCurlRearColors[7] = interp( m_fCurlRearCoords[1], m_fCurlRearCoords[4], m_iViewHeight + 100, m_fCurlRearColors[3], m_fCurlRearColors[7] );
       m_fCurlRearCoords[4] = m_iViewHeight + 100;
    } 
    
    if ( m_fCurlRearCoords[10] > m_iViewHeight + 100 ) {
       m_fCurlRearCoords[9] = interp( m_fCurlRearCoords[7], m_fCurlRearCoords[10], m_iViewHeight + 100, m_fCurlRearCoords[6], m_fCurlRearCoords[9] );
       m_fCurlRearCoords[10] = m_iViewHeight + 100;
    }

	FloatBuffer fbCurlRearShadowVertex = BufferUtil.createFloatBuffer( m_fCurlRearCoords );
	FloatBuffer fbCurlRearShadowColor = BufferUtil.createFloatBuffer( m_fCurlRearColors );
	
	GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    int posLoc = GLES20.glGetAttribLocation(mNoTexProgram, "aPosition");
    int colLoc = GLES20.glGetAttribLocation(mNoTexProgram, "aColor");
    int matLoc = GLES20.glGetUniformLocation(mNoTexProgram, "mvp_matrix");
    GLES20.glUseProgram(mNoTexProgram);
	GLES20.glUniformMatrix4fv(matLoc, 1, false, mMVPMatrix, 0);
	GLES20.glEnableVertexAttribArray ( posLoc );
	GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 0, fbCurlRearShadowVertex );	    
    GLES20.glEnableVertexAttribArray(colLoc);
    GLES20.glVertexAttribPointer(colLoc, 4, GLES20.GL_FLOAT, false, 0, fbCurlRearShadowColor );	    
    // Strip over indices 0 to 3 of the index buffer built in renderCurledBackPage earlier in the
    // same frame.
    GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_BYTE, m_bbCurlFrontIndex1);
    GLES20.glDisable(GLES20.GL_BLEND);
  }

	/**
	 * Finds the fold for a touch point p given relative to the curl corner: the fold is the
	 * perpendicular bisector of corner to p. Example with p = (200, 200) and arc 141.42: starts at
	 * 400 on each axis, and both ends meet at the touch point (200, 200).
	 */
	private void calPoint( Vec2 inpoint, Vec2 out_vec_normal, Vec2 out_x_s, Vec2 out_x_e, Vec2 out_y_s, Vec2 out_y_e ) {
  
    // Find tangent point
      final float norm_inpoint = inpoint.norm(); 
      // norm() is the squared length, so it must be read before the normal is normalised here.
      out_vec_normal.x = inpoint.x;
      out_vec_normal.y = inpoint.y;
      out_vec_normal.normalize();
   
    // Find out correct tangent case
    Vec2 foldx = new Vec2( norm_inpoint / (inpoint.x * 2), 0 );
    // Where the bisector crosses each axis: |p|² / (2·p.x) and |p|² / (2·p.y), both 200 in the
    // example.
    Vec2 foldy = new Vec2( 0, norm_inpoint / (inpoint.y * 2) );
     
      // A touch on the y axis gives no x crossing, so both x-edge points sit at x = 0.
      if (inpoint.x == 0) {
         out_x_s.x = 0;    
         out_x_e.x = 0;
      } else {
         // Starts lie past the crossing by the half arc over the normal component; ends come back
         // along the normal by twice the half arc.
         out_x_s.x = (foldx.x +  (B_HALF_ARC / out_vec_normal.x));
         out_x_e.x = (foldx.x - (B_HALF_ARC / out_vec_normal.x )+ (2 * B_HALF_ARC * (out_vec_normal.x)));
      }
      out_x_s.y = 0;    
      out_x_e.y = (2 * B_HALF_ARC * (out_vec_normal.y));
      // start point for calculating grad line
       
      out_y_s.x = 0;
      out_y_s.y = ( foldy.y + (B_HALF_ARC / out_vec_normal.y));
      out_y_e.x = (2 * B_HALF_ARC * (out_vec_normal.x));
      out_y_e.y = (foldy.y + (B_HALF_ARC / out_vec_normal.y) -
                  (((out_vec_normal.x) * 2 * (out_vec_normal.x) * B_HALF_ARC ) / out_vec_normal.y));
     // Logs extreme y results.
     if ( out_y_s.y < -1000 || out_y_e.y < -1000 )
    	 PageCurlLog.d("invalid value " + out_y_s.y + " " + out_y_e.y);
    }
 
   /**
    * Moves a point into or out of corner-relative coordinates, dx·(px − x), dy·(py − y). With the
    * pairs used, (0, 1) or (size, −1), applying it twice gives the point back, so one call
    * converts both ways.
    */
   Vec2 transCoord( float x, int dx, float y, int dy, Vec2 inp ) {
	  return new Vec2( dx * (inp.x - x), dy * (inp.y - y) );
  }

  /**
   * Computes the curl geometry from the current touch point and curl direction.
   */
  public void computeCurlGeometry() {
    // Converts the touch into the chosen corner's frame, computes the fold there and converts the
    // results back to page-local coordinates.
    Vec2 picked = null;	
    // Touch point relative to the fitted page's bottom edge.
    Vec2 touchpt = new Vec2(m_iMouseX, m_iMouseY - m_fViewPageY0 );
    
    // Directions 4 and 5 reuse the bottom corners of 2 and 3 with the touch pinned to y = 1.
    switch( m_iCurlDirection ) {
    case 0: picked = transCoord( 0, 1, m_fViewPageHeight, -1, touchpt );	break;	
    case 1: picked = transCoord( m_fViewPageWidth, -1, m_fViewPageHeight, -1, touchpt );	break;
    case 2: picked = transCoord( 0, 1, 0, 1, touchpt ); break;
    case 3: picked = transCoord( m_fViewPageWidth, -1, 0, 1, touchpt );	break;
    case 4:   touchpt.y = 1; picked = transCoord( 0, 1, 0, 1, touchpt ); 	break;
    case 5:   touchpt.y = 1; picked = transCoord( m_fViewPageWidth, -1, 0, 1, touchpt ); break;
    }
    
    // Near an edge the curl shrinks: picked (100, 300) gives low 70.71, radius 45.02 and arc
    // 70.71. Since 222.1441 × 0.707106781 ≈ 157.08, the shrunk values meet the defaults at the
    // threshold.
    if ( picked.x < 222.1441f || picked.y < 222.1441f ) {
    	float low = Math.min(picked.x, picked.y);
    	low = 0.707106781f * low;
    	
    	B_RADIUS = 0.6366199f * low;
    	B_HALF_ARC = low;
    }
    else {
    	B_RADIUS = 100.0f;
    	B_HALF_ARC = 157.0796f;
    }
    
    // Geometry is computed in the corner frame, where p has positive coordinates.
    calPoint( picked, m_vecNormal, m_vecRoundx_s, m_vecRoundx_e, m_vecRoundy_s, m_vecRoundy_e );
    // Keeps the y-edge start and end from sharing a y value.
    if ( m_vecRoundy_s.y == m_vecRoundy_e.y ) {
      m_vecRoundy_s.y = m_vecRoundy_s.y - 1;
    }
    
    // Map points back and flip the normal component for each mirrored axis.
    switch( m_iCurlDirection ){
    case 0:
      m_vecRoundx_s = transCoord( 0, 1, m_fViewPageHeight, -1, m_vecRoundx_s );
      m_vecRoundx_e = transCoord( 0, 1, m_fViewPageHeight, -1, m_vecRoundx_e );
      m_vecRoundy_s = transCoord( 0, 1, m_fViewPageHeight, -1, m_vecRoundy_s );
      m_vecRoundy_e = transCoord( 0, 1, m_fViewPageHeight, -1, m_vecRoundy_e );
      m_vecNormal.y = -m_vecNormal.y;                                                              
      break;  
    
    case 1: 
     m_vecRoundx_s = transCoord( m_fViewPageWidth, -1, m_fViewPageHeight, -1, m_vecRoundx_s );
     m_vecRoundx_e = transCoord( m_fViewPageWidth, -1, m_fViewPageHeight, -1, m_vecRoundx_e );
     m_vecRoundy_s = transCoord( m_fViewPageWidth, -1, m_fViewPageHeight, -1, m_vecRoundy_s );
     m_vecRoundy_e = transCoord( m_fViewPageWidth, -1, m_fViewPageHeight, -1, m_vecRoundy_e );
     m_vecNormal.x = -m_vecNormal.x; 
     m_vecNormal.y = -m_vecNormal.y;
     break;
    
    case 2: 
      m_vecRoundx_s = transCoord( 0, 1, 0, 1, m_vecRoundx_s );
      m_vecRoundx_e = transCoord( 0, 1, 0, 1, m_vecRoundx_e );
      m_vecRoundy_s = transCoord( 0, 1, 0, 1, m_vecRoundy_s );
      m_vecRoundy_e = transCoord( 0, 1, 0, 1, m_vecRoundy_e );
      break;
    
    case 3: 
        m_vecRoundx_s = transCoord( m_fViewPageWidth, -1, 0, 1, m_vecRoundx_s );
        m_vecRoundx_e = transCoord( m_fViewPageWidth, -1, 0, 1, m_vecRoundx_e );
        m_vecRoundy_s = transCoord( m_fViewPageWidth, -1, 0, 1, m_vecRoundy_s );
        m_vecRoundy_e = transCoord( m_fViewPageWidth, -1, 0, 1, m_vecRoundy_e );
        m_vecNormal.x = -m_vecNormal.x;
    break;

    case 4: 
    	m_vecRoundx_s = transCoord( 0, 1, 0, 1, m_vecRoundx_s );
    	m_vecRoundx_e = transCoord( 0, 1, 0, 1, m_vecRoundx_e );
    	m_vecRoundy_s = transCoord( 0, 1, 0, 1, m_vecRoundy_s );
    	m_vecRoundy_e = transCoord( 0, 1, 0, 1, m_vecRoundy_e );
    break;
    
    case 5:
    	m_vecRoundx_s = transCoord( m_fViewPageWidth, -1, 0, 1, m_vecRoundx_s );
        m_vecRoundx_e = transCoord( m_fViewPageWidth, -1, 0, 1, m_vecRoundx_e );
        m_vecRoundy_s = transCoord( m_fViewPageWidth, -1, 0, 1, m_vecRoundy_s );
        m_vecRoundy_e = transCoord( m_fViewPageWidth, -1, 0, 1, m_vecRoundy_e );
        m_vecNormal.x = -m_vecNormal.x;
	break;
    }
  }
 
  /**
   * Called from the view thread; display() picks all three values up together at the next frame.
   */
  public void setTouchPointAndCurDir(int x, int y, int curldir ) {

	lock.lock();
	m_iMouseX0 = x;
    m_iMouseY0 = y;
    m_iCurlDirection0 = curldir;
	lock.unlock();
  }

  public int getViewMargin() {
	  return m_iViewMargin;
  }
  
  public void setViewMargin(int marg) {
	  m_iViewMargin = marg;
  }
  
  /**
   * Switching to another mode resets horizontal pan and zoom; setting the same mode keeps them.
   */
  public void setDrawMode( int mode ) {
	  if ( m_iPageUIMode != mode ) {
		  m_iViewOffsetX = 0;
		  m_fScale = 1.0f;
	  }
	  m_iPageUIMode = mode;
  }
  
  /**
   * Offsets are the page's bottom-left in inner-view pixels; scale multiplies the fitted size.
   */
  public void setPanZoom(int offx, int offy, float sc) {
	  m_iViewOffsetX = offx;
	  m_iViewOffsetY = offy;
	  m_fScale = sc;
  }
  
  public void setPageOutline(boolean flag) {
	  m_bPageOutline = flag;
  }
  
  public int getViewWidth() {
	  return m_iViewWidth;
  }
  
  public int getViewHeight() {
	  return m_iViewHeight;
  }
  
  public int getInViewWidth() {
	  return m_iInViewWidth;
  }
  
  public int getInViewHeight() {
	  return m_iInViewHeight;
  }
  
  public int getPageWidth() {
	  return m_iPageWidth;
  }
  
  public int getPageHeight() {
	  return m_iPageHeight;
  }
  
  /**
   * Returns the pending direction, not the one used by the last frame.
   */
  public int getCurlDirecition() {
	  return m_iCurlDirection0;
  }
  
  /**
   * Refits at once; a zero width makes the next fit ask the adapter for the size.
   */
  public void setPageDimension(int w, int h) {
      m_iPageWidth = w;
      m_iPageHeight = h;
      computePageDimensionOnView();
  }
  
  public void setViewOffsetX(int x) {
	  m_iViewOffsetX = x;
  }
  
  public void setViewOffsetY(int y) {
	  m_iViewOffsetY = y;
  }
  
  public void setViewScale(float sc) {
	  m_fScale = sc;
  }
  
  /**
   * A null image leaves the old tile size; onDrawFrame then fills with BG_COLOR.
   */
  public void setBGImage(Bitmap img) {
      mBGImage = img;
      if (mBGImage != null) {
          m_iBGw = mBGImage.getWidth();
          m_iBGh = mBGImage.getHeight();
      }
  }

  public int getViewOffsetX() {
	  return m_iViewOffsetX;
  }
  
  public int getViewOffsetY() {
	  return m_iViewOffsetY;
  }
  
  public float getViewScale() {
	  return m_fScale;
  }
  
  public void setCurlDirection(int dir) {
	  lock.lock();
	  m_iCurlDirection0 = dir;
	  lock.unlock();
  }

  /**
   * A class to handle all 2D geometry stuff
   */
  public class Vec2 {
      public float x;
      public float y;

      public Vec2() {
          x = 0;
          y = 0;
      }
      
      public Vec2( Vec2 src ) {
    	  x = src.x;
    	  y = src.y;
      }

      public Vec2(float xx, float yy) {
          x = xx;
          y = yy;
      }

      /**
       * Every operation returns a new vector and leaves this one unchanged.
       */
      Vec2 plus(Vec2 v) { return new Vec2(x + v.x, y + v.y); }
      Vec2 minus(Vec2 v) { return new Vec2(x - v.x, y - v.y); }
      Vec2 minus() { return new Vec2(-x, -y); }
      Vec2 times(float c) { return new Vec2(x * c, y * c); }
      /**
       * Dividing by zero returns null.
       */
      Vec2 divide(float c) { return c == 0 ? null : new Vec2(x / c, y / c); }
      /**
       * Squared length, unlike abs().
       */
      float norm() { return x*x + y*y; }
      float abs() { return (float)Math.sqrt(x*x + y*y); }
      /**
       * A zero vector is left as is.
       */
      void normalize() { float d = abs(); if (d != 0) { x /= d; y /= d; } }
      
      @Override
      public String toString() {
    	  return "x = " + x + "   y = " + y;
      }
  }

  /**
   * Runs on the timer thread and asks for a frame only while no current page bitmap is held, which
   * keeps the loading frames moving; requestRender may be called from any thread.
   */
  class LoadingTimerTask extends TimerTask {

      @Override
      public void run() {

          if (mCurPageBitmap == null) {
              mPageCurlView.requestRender();
          }
      }
  }

  private int mProgram;
  
  /**
   * Compiles one shader and returns its handle from glCreateShader, which is 0 when creation
   * fails.
   */
  private static int loadShader(int type, String shaderCode){
    	  
	// create a vertex shader type (GLES20.GL_VERTEX_SHADER)
	// or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
	int shader = GLES20.glCreateShader(type);
	
	// add the source code to the shader and compile it
	GLES20.glShaderSource(shader, shaderCode);
	GLES20.glCompileShader(shader);
	
	int[] compileStatus = new int[1];
	GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS,
	     compileStatus, 0);
	return shader;
  }

  /**
   * Helper function to compile and link a program.
   * 
   * @param vertexShaderCode
   *            vertex shader shader code.
   * @param fragmentShaderCode
   *            fragment shader shader code.
   */
  private int createProgram(String vertexShaderCode,
                                          String fragmentShaderCode)
  {
      // Returns 0 when either shader handle is 0 or linking fails; in the link case the log is
      // written and the program deleted.
      int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
      if ( vertexShader == 0 )
    	  return 0;
      
      int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
      if ( pixelShader == 0 )
    	  return 0;

      int program = GLES20.glCreateProgram();

      if (program != 0) {
          GLES20.glAttachShader(program, vertexShader);
          checkGlError("glAttachShader");
          GLES20.glAttachShader(program, pixelShader);
          checkGlError("glAttachShader");
          GLES20.glLinkProgram(program);
          int[] linkStatus = new int[1];
          GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
          if (linkStatus[0] != GLES20.GL_TRUE) {
              PageCurlLog.e("Could not link program: ");
              PageCurlLog.e(GLES20.glGetProgramInfoLog(program));
              GLES20.glDeleteProgram(program);
              program = 0;
          }
      }
      
      return program;
  }
  
  /**
   * Throws on the first pending GL error, after logging it.
   */
  private void checkGlError(String op) {
      int error;
      while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
          PageCurlLog.e(op + ": glError " + error);
          throw new RuntimeException(op + ": glError " + error);
      }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Anim effects...
  ///////////////////////////////////////////////////////////////////////////

  private int m_iAnimMode = 0;
  /**
   * Mode 1 moves the curl touch point; modes 2 and 3 slide the pan/zoom page toward the previous
   * or next page.
   */
  private final static int ANIM_FIT_TO_ESTIMATED = 1;
  private final static int ANIM_FIT_TO_LEFTPAGE = 2;
  private final static int ANIM_FIT_TO_NEXTPAGE = 3;

  /**
   * Start, distance and destination per animation, with m_fT the linear progress from 0 to 1 over
   * m_iNsteps frames.
   */
  private float m_fStartX, m_fStartY, m_fDistX, m_fDistY, m_fDestX, m_fDestY, m_fStartScale, m_fDistScale, m_fDestScale, m_fT;
  private int m_iStep, m_iNsteps = 20;
  private DecelerateInterpolator decel = new DecelerateInterpolator();

  /**
   * Records start and target for the chosen mode and turns on continuous rendering. When both
   * distances are zero it ends at once, whatever the scale target.
   */
  public void setAnimMode(int animmode, int destx, int desty, float scale, int nsteps) {

	m_bAnimEffect = true;
    m_iAnimMode = animmode;
    m_iNsteps = nsteps;
    m_iStep = 0;
    m_fT = 0; 
      
    switch(m_iAnimMode) {
      
      case ANIM_FIT_TO_ESTIMATED: 
    	// Starts from the pending touch point so the curl continues from where the finger left it.
    	m_fStartX = m_iMouseX0; m_fStartY = m_iMouseY0;
    	m_fDestX = destx; m_fDestY = desty;
    	m_fDistX = destx - m_fStartX;
        m_fDistY = desty - m_fStartY;
      break;
      
      case ANIM_FIT_TO_LEFTPAGE: 
    	m_fStartX = m_iViewOffsetX; m_fStartScale = m_fScale;
      	m_fDestScale = scale;
      	m_fDestX = destx; m_fDistX = destx - m_iViewOffsetX; m_fDistY = 0;
      	m_fDistScale = scale - m_fScale;
      	// Records whether the slide leaves the page; the direction sign differs for the next-page
      	// mode.
      	m_bPageTurn = (m_fDestX < 0);
      break;
        
      case ANIM_FIT_TO_NEXTPAGE: 
    	m_fStartX = m_iViewOffsetX; m_fStartScale = m_fScale;
      	m_fDestScale = scale;
      	m_fDestX = destx; m_fDistX = destx - m_iViewOffsetX; m_fDistY = 0;
      	m_fDistScale = scale - m_fScale;
      	m_bPageTurn = (m_fDestX > 0);
      break; 
    }
    
    if ( m_fDistX == 0 && m_fDistY == 0.0 ) {
    	m_iAnimMode = 0;
    	m_bAnimEffect = false;
    }
    else {
    	mPageCurlView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }
  } 
  
  public int getAnimMode() {
	  return m_iAnimMode;
  }

  /**
   * Advances the animation by one frame under lock, then draws. On the last step it either turns
   * the page on the view or snaps to the destination.
   */
  private void continueAnimEffect() {
    
	lock.lock();
    m_iStep++;
    
    switch(m_iAnimMode) {
      
      case ANIM_FIT_TO_ESTIMATED: 
	    // With 20 steps, step 10 gives m_fT = 0.5, which the default decelerate curve 1 − (1 − t)²
	    // turns into 0.75.
	    m_fT += 1.0 / m_iNsteps;
	    float t = decel.getInterpolation(m_fT);
	    m_iMouseX0 = (int) (m_fStartX + (m_fDistX * t));
	    m_iMouseY0 = (int) (m_fStartY + (m_fDistY * t));
	    
	    if (m_iStep == m_iNsteps) {
	      m_iAnimMode = 0;
	      m_bAnimEffect = false;
	      
	      // A curl from a right-side corner that ended moving left turns forward; one from a
	      // left-side corner moving right turns backward. Either way the touch resets to the
	      // origin with direction 2.
	      if ( ( m_iCurlDirection0  == 1 || m_iCurlDirection0 == 3 ||
    			 m_iCurlDirection0 == 5 ) && m_fDistX < 0 ) {
	    	  mPageCurlView.shiftPagesForward();
	    	  m_iMouseX0 = m_iMouseY0 = 0; 
		      m_iCurlDirection0 = 2;
	      }else if ( ( m_iCurlDirection0 == 0 || m_iCurlDirection0 == 2 ||
	    		       m_iCurlDirection0 == 4 ) && m_fDistX > 0 ) {
	    	  mPageCurlView.shiftPagesBackward();
	    	  m_iMouseX0 = m_iMouseY0 = 0; 
		      m_iCurlDirection0 = 2;
	      }else {
	    	  // Otherwise the curl rests at the target point.
	    	  m_iMouseX0 = (int) (m_fDestX); m_iMouseY0 = (int) (m_fDestY);
	      }
	    }
      break;
      
      case ANIM_FIT_TO_LEFTPAGE: 
      	m_fT += 1.0 / m_iNsteps;
      	m_iViewOffsetX = (int) (m_fStartX + m_fDistX * decel.getInterpolation(m_fT));
      	m_fScale = m_fStartScale + m_fDistScale * decel.getInterpolation(m_fT);
      	// Neighbour alpha follows linear progress while position and scale decelerate.
      	m_fAdjPageAlpha = m_fT;
      	
	      if (m_iStep == m_iNsteps) {
		      m_iViewOffsetX = 0;
		      m_iAnimMode = 0;
		      m_bAnimEffect = false;
		      // A non-zero destination means the page was slid off, so the pages shift; a zoomed
		      // page is re-placed at the fitted top.
		      if ( m_fDestX != 0 ) {
		    	  mPageCurlView.shiftPagesBackward();
		    	  if ( m_fScale > 1.0f )
		    		  m_iViewOffsetY = (int) m_fViewPageY0;
		      }
		      m_fAdjPageAlpha = 0.0f;
		      m_fScale = 1.0f;
	      }
      break;
        
      case ANIM_FIT_TO_NEXTPAGE: 
      	m_fT += 1.0 / m_iNsteps;
      	m_iViewOffsetX = (int) (m_fStartX + m_fDistX * decel.getInterpolation(m_fT));
      	m_fScale = m_fStartScale + m_fDistScale * decel.getInterpolation(m_fT);
      	m_fAdjPageAlpha = m_fT;
      	
	      if (m_iStep == m_iNsteps) {
		      m_iViewOffsetX = 0;
		      m_iAnimMode = 0;
		      m_bAnimEffect = false;
		      if ( m_fDestX != 0 ) {
		    	  mPageCurlView.shiftPagesForward();
		    	  if ( m_fScale > 1.0f )
		    		  m_iViewOffsetY = (int) m_fViewPageY0;
		      }
		      m_fAdjPageAlpha = 0.0f;
		      m_fScale = 1.0f;
	      }
      break; 
    }
    
	// Unlocked before display(), which takes the lock again.
	lock.unlock();
    
    display();
  }
  
  /**
   * Ends any running animation at once with the same end state as its last step, and returns to
   * on-demand rendering.
   */
  void stopAnimEffect() {
	 lock.lock();
	 
	 mPageCurlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	 
     switch(m_iAnimMode) {
        case ANIM_FIT_TO_ESTIMATED: 
  	      if ( ( m_iCurlDirection0  == 1 || m_iCurlDirection0 == 3 ||
        			 m_iCurlDirection0 == 5 ) && m_fDistX < 0 ) {
  	    	  mPageCurlView.shiftPagesForward();
  	    	  m_iMouseX0 = m_iMouseY0 = 0; 
  		      m_iCurlDirection0 = 2;
  	      }else if ( ( m_iCurlDirection0 == 0 || m_iCurlDirection0 == 2 ||
  	    		       m_iCurlDirection0 == 4 ) && m_fDistX > 0 ) {
  	    	  mPageCurlView.shiftPagesBackward();
  	    	  m_iMouseX0 = m_iMouseY0 = 0; 
  		      m_iCurlDirection0 = 2;
  	      }else {
  	    	  m_iMouseX0 = (int) (m_fDestX); m_iMouseY0 = (int) (m_fDestY);
  	      }
        break;
        
        case ANIM_FIT_TO_LEFTPAGE: 
          m_iViewOffsetX = 0;
		  if ( m_fDestX != 0 ) {
		      mPageCurlView.shiftPagesBackward();
		      if ( m_fScale > 1.0f )
		    	  m_iViewOffsetY = (int) m_fViewPageY0;
		  }
  	      m_fScale = 1.0f;
        break;
          
        case ANIM_FIT_TO_NEXTPAGE: 
          m_iViewOffsetX = 0;
  		  if ( m_fDestX != 0 ) {
  		      mPageCurlView.shiftPagesForward();
  		      if ( m_fScale > 1.0f )
  		    	  m_iViewOffsetY = (int) m_fViewPageY0;
  		  }
  	      m_fScale = 1.0f;
        break;  
     }
     
     // Cleared for every mode, including none.
     m_iAnimMode = 0;
     m_bAnimEffect = false;
	 lock.unlock();
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Loading Animation...
  ///////////////////////////////////////////////////////////////////////////
  
  private LoadingTimerTask mLoadingTimerTask = new LoadingTimerTask();
  /**
   * Timer thread that drives loading renders.
   */
  private Timer mTimer = new Timer();
  private boolean m_bLoadingProgress = false;
  /**
   * Size of the first loading frame, used to centre every frame.
   */
  private int m_iLoadingBitmapWidth, m_iLoadingBitmapHeight;
  /**
   * Index of the frame to draw, wrapping over the frame count.
   */
  private int m_iLoadingBitmapCount = 0;
  private long m_iLastLoadingDrawedTime = 0;
  
  /**
   * Draws the current loading frame centred on the whole surface with blending, then moves to the
   * next frame when at least 30 ms have passed since the last move.
   */
  private void drawLoadingBitmap() {
	  
	  if ( m_bLoadingProgress && mLoadingResIds != null && mLoadingResIds.length > 0 ) {
		 
		  GLES20.glViewport( 0, 0 , m_iViewWidth, m_iViewHeight );
	      Matrix.orthoM(mMVPMatrix, 0, 0, m_iViewWidth, 0, m_iViewHeight, -1, 1);
	      int x = (m_iViewWidth / 2) - (m_iLoadingBitmapWidth / 2);
	      int y = (m_iViewHeight / 2) - (m_iLoadingBitmapHeight / 2);
	      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
	      GLES20.glEnable(GLES20.GL_BLEND);
	      renderQuad( x, y, m_iLoadingBitmapWidth, m_iLoadingBitmapHeight, mLoadingsTextures[m_iLoadingBitmapCount], false, 1.0f, false );
	      GLES20.glDisable(GLES20.GL_BLEND); 
	      
		  if ( System.currentTimeMillis() - m_iLastLoadingDrawedTime >= 30 ) {
			  m_iLastLoadingDrawedTime = System.currentTimeMillis();
		      m_iLoadingBitmapCount++;
		      // Wraps to 0 after the last frame: with 12 frames, 11 + 1 becomes 0.
		      m_iLoadingBitmapCount = m_iLoadingBitmapCount % mLoadingResIds.length;
		  }
	  }
  }
  
  /**
   * Crop rectangle in surface pixels with the origin at the top-left, matching the flipped
   * readback.
   */
  private Rect  m_rectCrop;
  /**
   * Only records the request; the readback runs on the GL thread after the next frame is drawn.
   */
  public void requestSaveCropRect(Rect rect, PageCropBitmapCallBack callBack) {
	  m_rectCrop = rect;
	  m_bSaveCropRectImgFile = true;
	  mPageCropBitmapCallBack = callBack;
  }
  
  /**
   * Reads the whole surface, converts it to an ARGB bitmap and crops it to m_rectCrop, then hands
   * the result or null to the callback.
   */
  private void saveCropRectImgFile() {
	  
	  int srcW = m_iViewWidth;
	  int srcH = m_iViewHeight;
	  int input[] = new int[srcW * srcH];
	  int output[] = new int[srcW * srcH];
	  // Pixels arrive in the int array in GL row order, bottom row first.
	  IntBuffer sHotPixelsBuffer = IntBuffer.wrap(input);
	  sHotPixelsBuffer.position(0);
	  GLES20.glReadPixels(0, 0, srcW, srcH, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
	    sHotPixelsBuffer);
	  // Swap red/blue and flip vertically
	  int pix, pb, pr;
	  for (int y = 0; y < srcH; y++) {
	   for (int x = 0; x < srcW; x++) {
	    // Swaps bits 16–23 with bits 0–7 and keeps alpha and green: 0xFF332211 becomes 0xFF112233.
	    pix = input[y * srcW + x];
	    pb = (pix >> 16) & 0xff;
	    pr = (pix << 16) & 0x00ff0000;
	    // Row y is written to row srcH − y − 1, putting the top row first as Bitmap expects.
	    output[srcW * (srcH - y - 1) + x] = pix & 0xff00ff00 | pr | pb;
	   }
	  }

	  Bitmap croppedBitmap = null;
	  int sx = m_rectCrop.left;
      int sy = m_rectCrop.top;
      int width = m_rectCrop.right - m_rectCrop.left;
      int height = m_rectCrop.bottom - m_rectCrop.top;
      // An empty or inverted rectangle becomes 1 pixel wide or high.
      if(width<=0) width=1;
      if(height<=0) height=1;
	  
	  try {

	   Bitmap bitmap = Bitmap.createBitmap(output,
	     srcW, srcH, Bitmap.Config.ARGB_8888);
 	   if ( bitmap != null ) {
 		  
 		  // A crop running past the right or bottom edge is trimmed to it: left 600 and width 200
 		  // on a 720-wide surface keeps 120 columns.
 		  if ( sy + height >= srcH ) {
 			  if ( sx + width >= srcW )
 			      croppedBitmap = Bitmap.createBitmap(bitmap, sx, sy, srcW - sx, srcH - sy);
 			  else
 				  croppedBitmap = Bitmap.createBitmap(bitmap, sx, sy, width, srcH - sy);
 		  }
 		  else {
 			  if ( sx + width >= srcW )
 			      croppedBitmap = Bitmap.createBitmap(bitmap, sx, sy, srcW - sx, height);
 			  else
 				  croppedBitmap = Bitmap.createBitmap(bitmap, sx, sy, width, height);
 		  }
 		  
 		  // Only the cropped bitmap is kept.
 		  bitmap.recycle();
 	   }
	  } catch (OutOfMemoryError e) {
		// Out of memory leaves croppedBitmap null, and the callback still runs.
		e.printStackTrace();
	  }
	  
	  // The callback receives the requested width and height, not the trimmed ones.
	  if ( mPageCropBitmapCallBack != null )
		  mPageCropBitmapCallBack.onCompleteCrop(croppedBitmap, width, height);
  }
  
  private PageCropBitmapCallBack mPageCropBitmapCallBack;
  
}
