/*
 * Lets a wallpaper engine draw through a GLSurfaceView that is never put in a window. Its GL
 * thread draws each frame in order: first it drains the shared events list, filled by queueEvent
 * from any thread, and then it calls the caller's renderer. The constructor fixes the ES version,
 * the config chooser and context keeping before setRenderer, as GLSurfaceView requires.
 * setRenderer may be called only once, and it must be called before onResume or requestRender are
 * used.
 */
package com.rendatix.rain;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * WallpaperService whose engines draw with OpenGL ES 2.0: each engine hands its calls to a
 * GLSurfaceView that renders on the engine's own surface holder.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * Adds nothing to GLSurfaceView.Renderer; it only gives subclasses this service's own renderer
	 * type to implement.
	 */
	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {
		private final EngineView view = new EngineView();
		/**
		 * Shared by the GL thread and callers of queueEvent; every access holds its lock.
		 */
		private final ArrayList<Runnable> events = new ArrayList<Runnable>();

		/**
		 * The view registers itself with getHolder() in its constructor, so it follows the
		 * engine's surface and its GL thread draws there.
		 */
		class EngineView extends GLSurfaceView {
			EngineView() {
				super(GLWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			void end() {
				// GLSurfaceView stops its GL thread when detached from a window; since this view
				// is never attached, the engine calls it by hand.
				onDetachedFromWindow();
			}
		}

		public GLEngine() {
			super();
			// Both settings must come before setRenderer, which starts the GL thread with them.
			view.setEGLContextClientVersion(2);
			view.setEGLConfigChooser(new sampleConfigChooser());
			// Renderers rebuild their textures on a size or settings change only, so they must
			// outlive a pause.
			view.setPreserveEGLContextOnPause(true);
		}

		/**
		 * The view draws through a renderer that first runs what queueEvent left, on the GL
		 * thread with the context current.
		 */
		public void setRenderer(final Renderer renderer) {
			view.setRenderer(new GLSurfaceView.Renderer() {
				@Override
				public void onSurfaceCreated(GL10 gl, EGLConfig config) {
					renderer.onSurfaceCreated(gl, config);
				}

				@Override
				public void onSurfaceChanged(GL10 gl, int width, int height) {
					renderer.onSurfaceChanged(gl, width, height);
				}

				@Override
				public void onDrawFrame(GL10 gl) {
					// Events queued while this block runs wait on the lock and fall into the next
					// frame; the list is cleared only after every event has run.
					synchronized (events) {
						for (Runnable event : events)
							event.run();
						events.clear();
					}
					// Drawn after the events, so what they change already shows in this frame.
					renderer.onDrawFrame(gl);
				}
			});
		}

		/** Runs event on the GL thread before the next frame. */
		public void queueEvent(Runnable event) {
			synchronized (events) {
				events.add(event);
			}
		}

		public void setRenderMode(int renderMode) {
			view.setRenderMode(renderMode);
		}

		public void requestRender() {
			// Asks for one more frame; in continuous mode frames come anyway.
			view.requestRender();
		}

		public void onResume() {
			view.onResume();
		}

		public void onPause() {
			view.onPause();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Ends the GL thread.
			view.end();
		}
	}
}
