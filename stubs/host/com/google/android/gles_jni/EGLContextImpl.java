/*
 * Host stand-in (test and start class path only) for the device's EGL context object. EGL10's constants
 * create these; the real one builds a native GL binding that Robolectric lacks. This one holds its handle only.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
