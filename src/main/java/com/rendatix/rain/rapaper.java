/*
 * Live wallpaper service whose engine draws the same render as the preview, through
 * GLWallpaperService's GLEngine. Frames are requested on demand: reqRend asks for one and reposts
 * itself every 1000/FPS ms while the wallpaper is visible. The loop stops itself when hidden and
 * is restarted by onVisibilityChanged. Changes in the "rain_set" preferences only set flags, and
 * the renderer rebuilds on the GL thread the next time the wallpaper becomes visible. Home-screen
 * offsets go to render.offset and finger moves add points to the effect.
 */
package com.rendatix.rain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Random;

public class rapaper extends GLWallpaperService {
	public Context cnx; 
	/**
	 * The engine constructor sets this to 30, so reqRend posts every 1000/30 = 33 ms after integer
	 * division.
	 */
	public int FPS=50;
    public MyraEngine engine;
	@Override
	public WallpaperService.Engine onCreateEngine() {
	// Set before the engine is built because the engine constructor passes cnx to Shake and
	// render.
	cnx=getApplicationContext();
	engine= new MyraEngine();     
	return engine;}

	class MyraEngine extends GLEngine 
	implements OnSharedPreferenceChangeListener{
		render renderer;
		boolean settingsChanged=false; 
		boolean Up=false; 
		private SharedPreferences mPrefs;
		private Handler mHandler = new Handler();
		private Shake shake;

		private final Runnable mDrawRa = new Runnable() {
			@Override
			public void run() {
				reqRend();
			}
		};

		void reqRend()
		{
			requestRender();
			// Clearing pending posts first keeps only one runnable queued, so calls from
			// onVisibilityChanged do not stack up and double the frame rate.
			mHandler.removeCallbacks(mDrawRa);
			if (isVisible()) 
  			mHandler.postDelayed(mDrawRa, 1000/FPS); 
		}
		public MyraEngine() {
			super();
			// The same preferences file that render reads its settings from.
			mPrefs = getSharedPreferences("rain_set", MODE_PRIVATE); 			
			mPrefs.registerOnSharedPreferenceChangeListener(this); 
			onSharedPreferenceChanged(mPrefs,null);
            setTouchEventsEnabled(true);
            shake=new Shake(cnx); 	
			renderer = new render(cnx,shake);
			// With alwaysRebuild off, onSurfaceChanged rebuilds only on a size change, a reset or
			// when the clean setting is on.
			renderer.alwaysRebuild=false;
			FPS=30;
			setRenderer(renderer);
			// Frames are drawn only on requestRender, so the Handler loop sets the frame rate.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) // Called when changed some options
		{
			if(renderer!=null)
			if(key != null) 
			{
			try
			{
				renderer.reset=true;
				settingsChanged=true;
		     } 
			catch ( NullPointerException e )
			{
			}
			}
		}
		@Override
		 public void onOffsetsChanged (float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		 {
			// The launcher's horizontal scroll position, 0 to 1 across pages, which render passes
			// to the translate uniforms.
			if(renderer!=null)
				renderer.offset=xOffset;
		 }
		
		@Override
        public void onTouchEvent(MotionEvent event)
        { 
			if(renderer!=null)
			if(event.getAction() == (MotionEvent.ACTION_MOVE)) 
			{
			Random rnd=new Random();
			if(rnd.nextFloat()>0)
				try
				{
				renderer.PF.dp.AddPoint(event.getX(),event.getY());  
				}
				catch ( NullPointerException e ) {}
			}
        }

	    @Override
	    public void onVisibilityChanged(boolean visible) {
	        if (visible) {
	        	// A preference change rebuilds shaders and buffers on the GL thread before the next
	        	// frame, at the surface's size. reset, set in the listener, makes onSurfaceChanged
	        	// take its rebuild path.
	        	if(settingsChanged)
	    		{
	    		final render r=renderer;
	    		queueEvent(new Runnable() {
	    			@Override
	    			public void run() {
			    // onSurfaceCreated uses neither argument; it re-reads the preferences and rebuilds
			    // shaders, the quad buffer and the overlay texture.
			    r.onSurfaceCreated(null, null);
               	Log.e("entegra","settingsChanged=true");
				// The stored w and h keep the old size, and reset still being true forces the
				// rebuild branch.
				r.onSurfaceChanged(null,r.w,r.h);
				r.reset=false;	
	    			}
	    		});
				// Cleared on the calling thread right after queuing, so one change queues one
				// rebuild.
				settingsChanged=false;
	    		}
	            onResume();
	        	shake.Resume();   		
	            // Restarts the frame loop; after a hide, the next run finds isVisible false and
	            // posts nothing.
	            reqRend(); 
	        } else {
	            onPause();
	            shake.Pause();
	        }
	    }
	    
		@Override
	    public void onDestroy() {
	        super.onDestroy();
	        // The listener, the pending frame and the render buffers are all released here, so no
	        // frame loop or preference callback outlives the engine.
	        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
	        mHandler.removeCallbacks(mDrawRa);
	        if(renderer!=null){
	        renderer.delTextures();
	        renderer=null; }
	        }
	}
}
