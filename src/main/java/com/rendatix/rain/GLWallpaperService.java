package com.rendatix.rain;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * WallpaperService whose engines draw with OpenGL ES 2.0: each engine hands its calls to a
 * GLSurfaceView that renders on the engine's own surface holder.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {
		private final EngineView view = new EngineView();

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
				onDetachedFromWindow();
			}
		}

		public GLEngine() {
			super();
			view.setEGLContextClientVersion(2);
			view.setEGLConfigChooser(new sampleConfigChooser());
		}

		public void setRenderer(Renderer renderer) {
			view.setRenderer(renderer);
		}

		public void setRenderMode(int renderMode) {
			view.setRenderMode(renderMode);
		}

		public void requestRender() {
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
