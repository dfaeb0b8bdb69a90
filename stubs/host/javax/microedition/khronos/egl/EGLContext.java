/*
 * Host stand-in (test and start class path only) for the device's EGL entry point.
 * Robolectric has no EGL: the real EGLContext.getEGL() binds native code and fails. This plain EGL10
 * answers the texture-size query the scrap viewers make (one config, 2048 px pbuffer) and draws nothing.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = new HostEgl();

    /**
     * Always the in-memory EGL10 below, not Android's native EGL.
     */
    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static class HostEgl implements EGL10 {
        private static final int MAX_PBUFFER_SIZE = 2048;

        public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
            if (major_minor != null && major_minor.length >= 2) { major_minor[0] = 1; major_minor[1] = 4; }
            return true;
        }
        public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
            if (configs != null && config_size > 0) configs[0] = new EGLConfig() { };
            if (num_config != null) num_config[0] = 1;
            return true;
        }
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            // Fixed 2048 px pbuffer limits and 0 for every other attribute, for any config; a real
            // EGL reports that config's own values.
            value[0] = (attribute == EGL_MAX_PBUFFER_WIDTH || attribute == EGL_MAX_PBUFFER_HEIGHT) ? MAX_PBUFFER_SIZE : 0;
            return true;
        }
        public EGLDisplay eglGetDisplay(Object native_display) { return new EGLDisplay() { }; }
        public boolean eglTerminate(EGLDisplay display) { return true; }
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int s, int[] n) { return eglGetConfigs(d, c, s, n); }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        /**
         * Creates no context or surface, unlike a real EGL, so nothing draws.
         */
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return EGL_NO_CONTEXT; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return EGL_NO_SURFACE; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return EGL_NO_SURFACE; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return EGL_NO_SURFACE; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
        public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
        public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
        public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int name) { return ""; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return true; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglWaitGL() { return true; }
        public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
    }
}
