/*
 * Launcher activity that previews the rain effect full screen, with two buttons over it: one opens
 * the system live-wallpaper chooser and the other opens prop. When the rapaper service is already
 * running it starts prop and finishes in onCreate; it also finishes in onResume and onStop when it
 * finds that service. A GLSurfaceView drives render continuously, and finger moves feed points
 * into the effect. Shake and the GL thread are paused and resumed together.
 */
package com.rendatix.rain;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;
import java.util.Random;

public class rain extends Activity 
implements OnSharedPreferenceChangeListener
{
	private render renderer;
	private GLSurfaceView glSurfaceView;
	private sampleConfigChooser mConfigChooser;
    private Shake shake;
  
    private boolean Up=false;
    private boolean key=false;
     
    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When the wallpaper service already runs, the settings screen opens instead and this
    // activity finishes.
    if(isMyWallpaperRunning("com.rendatix.rain.rapaper"))
    		{
    			startActivity(new Intent(this, prop.class)); 
    			finish();
    			return;
    		}
    // Window features must be requested before any content view is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // If building the GL view throws, the buttons are still added below, without a preview.
    try
    {
    glSurfaceView = new GLSurfaceView(this);
    // Asks for an OpenGL ES 2.0 context, which the GLES20 calls in render need.
    glSurfaceView.setEGLContextClientVersion(2);
    glSurfaceView.setEGLConfigChooser(mConfigChooser = new sampleConfigChooser()); 
    shake=new Shake(this);
    renderer = new render(this,shake);
    glSurfaceView.setRenderer(renderer);
    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	setContentView(glSurfaceView);
    }
    catch (RuntimeException e)
    {
    }

    LinearLayout.LayoutParams lp;
    LinearLayout.LayoutParams blp;
	// Shared by both buttons: full width, height fitted to the text.
	blp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
    blp.gravity=Gravity.CENTER;

    Button bt1=new Button(this); bt1.setText(R.string.setup);
    bt1.setLayoutParams(blp);
    bt1.setOnClickListener(new OnClickListener() {
    	@Override
    	public void onClick(View arg0) {
    	try
    	{
    	Intent intent = new Intent(); // Start setup live-wallpaper 
    	// Opens the system list of live wallpapers; the toast tells the user which one to pick,
    	// and a different toast is shown when no activity handles the intent.
    	intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
    	startActivity(intent);
    	Toast.makeText(rain.this, R.string.setup_select, Toast.LENGTH_LONG).show();
    	}
    	catch (ActivityNotFoundException e)
    	{
		Toast.makeText(rain.this, R.string.setup_selectf, Toast.LENGTH_LONG).show();
    	}
    	}
    });

	Button bt2=new Button(this); 
	bt2.setLayoutParams(blp);
    bt2.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		Intent in=new Intent(rain.this, prop.class);
        		// Starts prop as a new task rather than inside this activity's task.
        		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		startActivity(in);
	    	}
    });
	bt1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    bt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    bt2.setText(R.string.preference);
	
    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT); 
    LinearLayout LL=new LinearLayout(this); LL.setGravity(Gravity.BOTTOM); LL.setOrientation(LinearLayout.VERTICAL);
    LL.addView(bt1); LL.addView(bt2);
    // addContentView layers the button column over the GL view, and bottom gravity puts the
    // buttons at the foot of the screen.
    addContentView(LL, lp);
    }

    /**
     * Scans all running services (MAX_VALUE as the limit) and compares each class name with the
     * full name passed in.
     */
    private boolean isMyWallpaperRunning(String what) {
		final ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
   		final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
   		for (RunningServiceInfo runningServiceInfo : services)
   			{
      		if (what.equals(runningServiceInfo.service.getClassName()))
      			{
         		return true;
      			}
   			}
   		return false;
   	}  
  
   @Override
   public void onSharedPreferenceChanged(SharedPreferences prefs,  String key)
 	{
	   if(key != null)
	   {
		   this.key=true;
	   }
	}
    	
   @Override
   public boolean onTouchEvent(final MotionEvent event)
   {
  	if(event.getAction() == (MotionEvent.ACTION_DOWN))
	   {
	       Up=true;
	   }
   // While renderer.sem is true, finger moves are ignored.
   if(!renderer.sem)
	   if(event.getAction() == (MotionEvent.ACTION_MOVE)) 
	{
	Random rnd=new Random();
	if(rnd.nextFloat()>0)
		try
		{
		// PF is null until the renderer has handled its first surface size, and again after
		// delTextures, so the catch drops moves made then.
		renderer.PF.dp.AddPoint(event.getX(),event.getY());  
		}
		catch ( NullPointerException e ) {}
	}
       // Returning true consumes every touch event.
       return true;
   }

   @Override
   protected void onPause() 
   {
   super.onPause();
   shake.Pause();
   // Pauses the GL thread together with Shake; onResume restarts them in the opposite order.
   glSurfaceView.onPause();
   }
   @Override
   protected void onResume() 
   {
   super.onResume();
   // The wallpaper may have been set while this activity was hidden, so it closes instead of
   // resuming.
   if(isMyWallpaperRunning("com.rendatix.rain.rapaper"))
   {finish(); return;}
   glSurfaceView.onResume();
   shake.Resume();
   }
   
 	@Override
	protected void onStop() 
	{
 		super.onStop();
 		if(glSurfaceView!=null)
 			glSurfaceView.onPause();
 		
 		// Once the wallpaper runs, the preview releases its render buffers and finishes so only
 		// the wallpaper keeps drawing.
 		if(isMyWallpaperRunning("com.rendatix.rain.rapaper"))
 		{
 		if(renderer!=null)
 		renderer.delTextures();
 		finish();
 		System.gc();
 		}
	}
}
