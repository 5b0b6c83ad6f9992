/*
 * Asks EGL twice and takes only the first config it returns each time. The first spec wants one
 * sample buffer with four samples; if nothing matches, the second is the same spec cut short
 * before those entries.
 */
package com.rendatix.rain;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2.0 config: a multisampled one where the GPU offers it, else a plain one.
 */
public class sampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * The ES 2.0 renderable bit from EGL 1.4, which EGL10 does not define.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] spec = { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4, EGL10.EGL_NONE };
		EGLConfig config = first(egl, display, spec);
		if (config != null)
			return config;
		// The same spec ended before the multisampling entries.
		spec[8] = EGL10.EGL_NONE;
		// Returns null if even the plain spec matches nothing.
		return first(egl, display, spec);
	}

	private EGLConfig first(EGL10 egl, EGLDisplay display, int[] spec) {
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		egl.eglChooseConfig(display, spec, configs, 1, count);
		// count tells how many configs were written; 0 means no match.
		return count[0] > 0 ? configs[0] : null;
	}
}
