/*
 * Holds the shared numeric constants of the page-curl view: perspective camera values, page corner
 * identifiers, float math constants, touch action codes, texture load states, page interaction
 * modes and animation kinds. The adapter in this package uses the texture states to tell the view
 * whether each of the previous, current and next pages is absent, drawn as a placeholder, or drawn
 * from a loaded bitmap.
 */
package lg.uboxtools.docviewer.pagecurl;

public class Const {
    /**
     * Near and far clip distances and field of view for the perspective camera.
     */
    public static final float F_CAMERA_NEAR = 2.0F;
    public static final float F_CAMERA_FAR = 5000.0F;
    public static final float F_FOV = 45.00001F;
    public static final float B_INIT_RADIUS = 100.0F;
    public static final float B_NR = 10.0F;
    /**
     * Corner or edge identifiers for a curl, with NO_CURL as the value outside the six positions.
     */
    public static final int TOP_LEFT = 0;
    public static final int TOP_RIGHT = 1;
    public static final int BOTTOM_LEFT = 2;
    public static final int BOTTOM_RIGHT = 3;
    public static final int MIDDLE_LEFT = 4;
    public static final int MIDDLE_RIGHT = 5;
    public static final int NO_CURL = 6;
    /**
     * Float approximations of pi, 1/pi, 2/pi, 1/sqrt(2) and sqrt(2).
     */
    public static final float M_PI = 3.141592F;
    public static final float M_1_PI = 0.31830996F;
    public static final float M_2_PI = 0.6366199F;
    public static final float M_SQRT1_2 = 0.70710677F;
    public static final float M_SQRT2 = 1.4142135F;
    /**
     * Actions come in down, move and up triples for each gesture: curl, slide, pan and zoom.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_CURL_DOWN = 1;
    public static final int ACTION_CURL_MOVE = 2;
    public static final int ACTION_CURL_UP = 3;
    public static final int ACTION_SLIDE_DOWN = 4;
    public static final int ACTION_SLIDE_MOVE = 5;
    public static final int ACTION_SLIDE_UP = 6;
    public static final int ACTION_PAN_DOWN = 7;
    public static final int ACTION_PAN_MOVE = 8;
    public static final int ACTION_PAN_UP = 9;
    public static final int ACTION_ZOOM_DOWN = 10;
    public static final int ACTION_ZOOM_MOVE = 11;
    public static final int ACTION_ZOOM_UP = 12;
    /**
     * The adapter sets NONE when a neighbouring page does not exist. It sets DEFAULT while a
     * page's bitmap is missing or has failed, and REAL once a bitmap is held.
     */
    public static final int TEXTURE_STATUS_NONE = 0;
    public static final int TEXTURE_STATUS_DEFAULT = 1;
    public static final int TEXTURE_STATUS_DRAWED_DEFAULT = 2;
    public static final int TEXTURE_STATUS_REAL = 3;
    public static final int TEXTURE_STATUS_DRAWED_REAL = 4;
    public static final int PAGE_CURL = 0;
    public static final int PAGE_SLIDE = 1;
    public static final int PAGE_ZOOM = 2;
    public static final int PAGE_PAN = 3;
    public static final int PAGE_PANZOOM = 4;
    public static final int ANIM_NO = 0;
    public static final int ANIM_UNCURL = 1;
    public static final int ANIM_SLIDELEFT = 2;
    public static final int ANIM_SLIDERIGHT = 3;

    public Const() {
    }
}
