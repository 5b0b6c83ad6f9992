/*
 * Robolectric tests of the wallpaper service rapaper with GpuStub, and of sampleConfigChooser
 * against an EGL written by hand. The engine test follows one life: offsets from the home screen,
 * the sensor following visibility, a settings change rebuilt on the GL thread, and destruction
 * freeing the textures. glThreadRenderer fetches the wrapper that GLEngine.setRenderer gave the
 * view. Calling it therefore runs queued events first, as a real frame does.
 */
package com.rendatix.rain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpuStub.class)
public class WallpaperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void engineFollowsTheHomeScreenAndSettingsAndFreesItsTextures() throws Exception {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		// Without an accelerometer there is nothing to register, so the listener checks below need
		// one.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		rapaper service = Robolectric.setupService(rapaper.class);
		rapaper.MyraEngine engine = (rapaper.MyraEngine) service.onCreateEngine();
		render r = engine.renderer;
		assertNotNull(r);
		// The service is expected to run at 30 frames per second.
		assertEquals(30, service.FPS);

		// An xOffset of 0.25 reaches the renderer unchanged as offset.
		engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0);
		assertEquals(0.25f, r.offset, 0f);

		// Showing registers one sensor listener and hiding removes it, so the sensor is listened
		// to only while visible.
		engine.onVisibilityChanged(true);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		engine.onVisibilityChanged(false);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// A settings change marks the renderer; the next show rebuilds it on the GL thread before
		// the next frame, at the surface's size.
		GLSurfaceView.Renderer glThread = glThreadRenderer(engine);
		// The surface is set up first so the rebuild knows the 720x1280 size.
		glThread.onSurfaceCreated(null, null);
		glThread.onSurfaceChanged(null, 720, 1280);
		// commit reaches the engine's listener at once, so both flags are set before the next
		// line.
		app.getSharedPreferences("rain_set", Context.MODE_PRIVATE).edit().putString("efw", "5").commit();
		assertTrue(engine.settingsChanged && r.reset);
		engine.onVisibilityChanged(true);
		// Showing clears the engine's flag, but the rebuild waits for the next frame on the GL
		// thread.
		assertFalse(engine.settingsChanged);
		glThread.onDrawFrame(null);
		assertFalse(r.reset);
		// 240 wide, as RenderTest expects for a 720x1280 screen.
		assertEquals(240, r.PF.w);

		// Destroying frees PF and drops the engine's renderer.
		engine.onDestroy();
		assertNull(r.PF);
		assertNull(engine.renderer);
	}

	/** The renderer that the engine's GL thread calls. */
	private static GLSurfaceView.Renderer glThreadRenderer(GLWallpaperService.GLEngine engine) throws Exception {
		// Two reflection steps: the engine's private view, then GLSurfaceView's own field that
		// holds the wrapper.
		Field view = GLWallpaperService.GLEngine.class.getDeclaredField("view");
		view.setAccessible(true);
		Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
		renderer.setAccessible(true);
		return (GLSurfaceView.Renderer) renderer.get(view.get(engine));
	}

	@Test
	public void configChooserTakesAMultisampledConfigWhereOfferedElseAPlainOne() {
		EGLConfig multisampled = new EGLConfig() {
		};
		EGLConfig plain = new EGLConfig() {
		};
		// Offered a multisampled config, the chooser takes it; without one, the shorter second
		// spec gets the plain config.
		assertSame(multisampled, new sampleConfigChooser().chooseConfig(egl(multisampled, plain), null));
		assertSame(plain, new sampleConfigChooser().chooseConfig(egl(null, plain), null));
	}

	/**
	 * An EGL that offers ES 2.0 configs only: the multisampled one (if any) for a spec that asks for
	 * samples, else the plain one. The chooser calls nothing else.
	 */
	private static EGL10 egl(EGLConfig multisampled, EGLConfig plain) {
		return new EGL10() {
			public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] configs, int size, int[] count) {
				int es2 = 0, samples = 0;
				// Reads key and value pairs up to the first EGL_NONE, so after the cut at spec[8]
				// the sample entries are never seen.
				for (int i = 0; spec[i] != EGL10.EGL_NONE; i += 2) {
					if (spec[i] == EGL10.EGL_RENDERABLE_TYPE)
						es2 = spec[i + 1] & 4;
					if (spec[i] == EGL10.EGL_SAMPLE_BUFFERS)
						samples = spec[i + 1];
				}
				// A spec without the ES 2.0 bit matches nothing. A spec that asks for sample
				// buffers gets multisampled, and a null there counts as no match.
				configs[0] = es2 == 0 ? null : samples > 0 ? multisampled : plain;
				count[0] = configs[0] == null ? 0 : 1;
				return true;
			}
			// The chooser calls none of the remaining methods; they return empty values only to
			// satisfy EGL10.
			public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
			public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
			public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
			public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
			public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
			public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
			public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
			public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
			public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
			public EGLContext eglGetCurrentContext() { return null; }
			public EGLDisplay eglGetCurrentDisplay() { return null; }
			public EGLSurface eglGetCurrentSurface(int r) { return null; }
			public EGLDisplay eglGetDisplay(Object n) { return null; }
			public int eglGetError() { return 0; }
			public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
			public boolean eglMakeCurrent(EGLDisplay d, EGLSurface a, EGLSurface b, EGLContext c) { return false; }
			public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
			public String eglQueryString(EGLDisplay d, int n) { return null; }
			public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
			public boolean eglReleaseThread() { return false; }
			public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
			public boolean eglTerminate(EGLDisplay d) { return false; }
			public boolean eglWaitGL() { return false; }
			public boolean eglWaitNative(int e, Object b) { return false; }
		};
	}
}
