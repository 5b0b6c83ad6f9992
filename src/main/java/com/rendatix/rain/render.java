/*
 * OpenGL ES 2.0 renderer shared by the preview activity and the wallpaper. Each frame it may add a
 * drop at random, runs the PostF pass (an extra pass after a shake), two blur passes and the
 * "normal1" pass, then draws the background quad with fonshad and blends the result over it with
 * shad. onSurfaceCreated reads preferences and builds shaders, the quad buffer and the overlay
 * texture. onSurfaceChanged builds the pass chain at a reduced size and loads the background, and
 * onDrawFrame does nothing until PF exists. delTextures frees the chain and sets PF to null, which
 * stops drawing until the next rebuild.
 */
package com.rendatix.rain;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class render implements GLWallpaperService.Renderer,GLSurfaceView.Renderer {
	Context cnx; 
	public PostF PF;
	BlurF BF1;
	BlurF BF2;
	BlurF ST1;
	BlurF NR1;
	
	public render(Context context,Shake shake)
	{
	cnx=context;
	this.shake=shake;
	}
	Particles par; 
	/**
	 * A drop is added on a frame only when a random float in [0,1) exceeds this value, so lower
	 * means more drops; onSurfaceCreated derives it from the speed preference.
	 */
	float speed =0.4f;
	boolean fromTop=true;
	int kadr=0;
	/**
	 * Read by the activity, which ignores finger moves while it is true.
	 */
	public boolean sem=false;
	public boolean semadd=false;
	public boolean alwaysRebuild=true;

	shader fonshad;
	shader shad;
	texture background;
	texture blik;
	/**
	 * Set in onSurfaceChanged; rapaper passes them back to it when it rebuilds after a settings
	 * change.
	 */
	int h,w;
	int muShagHandle;
	int muShagHandle2;
	int scale2;
	int translate2;
	int scale0;
	int translate0;
	/**
	 * Size of one pixel in texture coordinates: 1/width and 1/height, about 0.000926 for 1080
	 * pixels.
	 */
	float[] texelSize=new float[2];
	public float offset = 0;
	public boolean reset=false;
	public ArrayList<Integer> tE = new ArrayList<Integer>();
	/**
	 * Size of the last rebuild; starting at 1 makes the first real size count as a change.
	 */
	int bW=1;
	int bH=1;
		
	@Override
	public void onDrawFrame(GL10 glUnused) {
		
	if(PF!=null)
	{	
	Random rnd = new Random();
	if(fromTop)
	{
	// From the top, x is random across the width and y is 0.
	if((rnd.nextFloat()>speed))PF.dp1.AddPoint(rnd.nextFloat()*w,0f);
	}
	else
	{
	if((rnd.nextFloat()>speed))PF.dp1.AddRNDPoint();
	}
	
	// A shake is used once: the extra pass runs and the flag is cleared; with useShake off, the
	// flag stays set but is not acted on.
	if(shake.isShake && useShake)
	{ 
		PF.Use(1);
		shake.isShake=false;
	}
		  
	// Each pass reads the texture made by the one before, and framebuffer 0 then sends drawing
	// back to the screen.
	PF.Use(0);
    BF1.Use(PF.getTexture());
    BF2.Use(BF1.getTexture());
    NR1.Use(BF2.getTexture());
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

	GLES20.glViewport(0, 0, w, h); 	
	// Both full-screen draws read x, y, z and u, v of mTriangleVertices, 5 floats a vertex.
	((Buffer) mTriangleVertices).position(0);
	// A stride of 20 bytes is 5 floats of 4 bytes; moving to position 3 skips x, y, z to reach u,
	// v.
	GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 20, mTriangleVertices);
	((Buffer) mTriangleVertices).position(3);
	GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 20, mTriangleVertices);
	GLES20.glEnableVertexAttribArray(0);
	GLES20.glEnableVertexAttribArray(1);

    GLES20.glUseProgram(fonshad.prog_id);
    GLES20.glUniform2f(muShagHandle2, texelSize[0], texelSize[1]);
    // Background on unit 0 for fonshad, scaled by scaleF and shifted by the launcher offset.
    background.Use(0);
    GLES20.glUniform1f(scale2,scaleF);
	GLES20.glUniform1f(translate2,this.offset);
    
	GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,6);
	GLES20.glEnable(GLES20.GL_BLEND);
	GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); 
	
	GLES20.glUseProgram(shad.prog_id);

    GLES20.glUniform2f(muShagHandle, texelSize[0], texelSize[1]);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    // Effect texture on unit 0, background on unit 1 and the overlay on unit 2, with sTexture1 and
    // sTexture2 set to match.
    GLES20.glBindTexture(GL10.GL_TEXTURE_2D,NR1.getTexture());
    
    background.Use(1);
    GLES20.glUniform1i(locTex1, 1); 
    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
    GLES20.glBindTexture(GL10.GL_TEXTURE_2D, blik.getTexture_id());
    GLES20.glUniform1i(locTex2, 2);
    GLES20.glUniform1f(scale0,scaleF);
	GLES20.glUniform1f(translate0,this.offset);
	  
	GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,6);
	// Blending is switched off after the overlay draw, while depth testing stays on.
	GLES20.glDisable(GLES20.GL_BLEND);
	}
	}

	private boolean useShake=true;
	private boolean useClean=true;
	/**
	 * Frees the pass chain only if it exists and always returns 0.
	 */
	public int delTextures()
    {
		if(PF!=null)
		{
		PF.delTexture();
	     	BF1.delTexture();
	     	BF2.delTexture();
	     	NR1.delTexture();
		PF=null;
		}
		System.gc();
		return 0;
    }
 	/**
 	 * The "fon" preference is either a content: URI used as given or a suffix, so "3" becomes
 	 * "fon3"; alg is true for a portrait surface.
 	 */
 	private void loadFon(int w, int h) 
 	{
 		SharedPreferences mPrefs=cnx.getSharedPreferences("rain_set", Context.MODE_PRIVATE);
 		int []maxw = new int[1];
 		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE,maxw,0);
	  	Boolean alg=false; if(h>w)alg=true;
	  	String gs=mPrefs.getString("fon", "3");
	  	String fonname;
	  	if(gs.contains("content:"))fonname=gs; else fonname="fon"+gs;
	  	Log.e("entegra", "fon = "+fonname);
        SZImage im=new SZImage(fonname, w, h, 0, alg,maxw[0], cnx);
        Bitmap dbmp= im.getResizeImage();
        // Falls back to "fon1" when the chosen image is not found or gives no bitmap.
        if(im.notFound)
        {
         im.recycle();
         im=new SZImage("fon1", w,h, 0, alg,maxw[0], cnx);
        }
        if(dbmp==null)
        {
         im=new SZImage("fon1", w,h, 0, alg,maxw[0], cnx);
         dbmp= im.getResizeImage();
        }
 		// Frees the old background texture before its replacement is made.
 		if(background!=null)
 			background.Delete();
        background=new texture(dbmp, false , true, cnx);
        // The scale comes from the image object in use, and the bitmap is recycled after the
        // texture is built from it.
        scaleF=im.scale;
        im.recycle();
        if(dbmp!=null)
        if(!dbmp.isRecycled())
        	 dbmp.recycle();
 	}
 	float scaleF=1f;

 	/**
 	 * Ratio of window size to texture size on each axis, so 540 in 1024 gives about 0.527.
 	 */
 	public float[] textmap(int texX,int texY,int wX,int wY)
 	{ float[] kf={(float)wX/texX,(float)wY/texY}; return kf; }

    /**
     * Two triangles covering clip space from -1 to 1, each vertex followed by u, v from 0 to 1.
     */
    private float[] quadv = {
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
             1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
             1.0f,  1.0f, 0.0f, 1.0f, 1.0f,
            -1.0f,  -1.0f, 0.0f, 0.0f, 0.0f,
            1.0f,  1.0f, 0.0f, 1.0f, 1.0f,
             -1.0f,  1.0f, 0.0f, 0.0f, 1.0f};
    
    private FloatBuffer mTriangleVertices;

	int locTex1,locTex2;	
	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) // Changes width&height 
	{
	GLES20.glViewport(0, 0, width, height); 	
	// When useClean is true, every call rebuilds. Otherwise a rebuild happens only on a size
	// change, a reset or alwaysRebuild.
	if(useClean || bW!=width || bH!=height || this.reset || alwaysRebuild){
	bW=width; bH=height;
    texelSize[0]=1f/width; texelSize[1]=1f/height; 
    String[] shdrn= {"pst1","pst2"};
    // The old chain is freed before a new one is built at the new size.
    if(PF!=null)
    {
    PF.delTexture();
     	BF1.delTexture();
     	BF2.delTexture();
     	NR1.delTexture();
     	PF=null; BF1=null; BF2=null; NR1=null;
     	System.gc();
    }
    	// Surfaces up to 660 on both sides run the passes at 1/2.5 size, so 640x480 gives 256x192;
    	// larger ones use 1/3, so 1080x1920 gives 360x640.
    	if(width<=660 && height<=660)
    	{
     	PF=new PostF((int) (width/2.5f),(int) (height/2.5f),width,height,shdrn,cnx);
     	Log.e("entegra", "set 2.5f scale");
    	} else
    	{
     	PF=new PostF((int) (width/3.0f),(int) (height/3.0f),width,height,shdrn,cnx);
     	Log.e("entegra", "set 3.0f scale");
    	}
     	BF1=new BlurF(PF,"blur1",cnx);
     	BF2=new BlurF(PF,"blur2",cnx);
     	NR1=new BlurF(PF,"normal1",cnx);
     	w=width;h=height;
     	// The background is reloaded at the new size each time the chain is rebuilt.
     	loadFon(width,height);
	}	
	else Log.e("entegra", " onSurfaceChanged break");
	}	

	  private Shake shake;

   @Override
   public void onSurfaceCreated(GL10 unused, EGLConfig config)
  {
   SharedPreferences mPrefs=cnx.getSharedPreferences("rain_set", Context.MODE_PRIVATE);
   
   // efw and eff pick the shader names, "effect1" and "foneff1" by default.
   String efw=mPrefs.getString("efw", "1");
   String eff=mPrefs.getString("eff", "1");

   shad=new shader("effect"+efw,cnx);
   fonshad=new shader("foneff"+eff,cnx);
   locTex1 = GLES20.glGetUniformLocation(shad.prog_id, "sTexture1");
   locTex2 = GLES20.glGetUniformLocation(shad.prog_id, "sTexture2");
   // A direct buffer in native byte order, 4 bytes per float, rewound to 0 so the draw calls read
   // from the start.
   mTriangleVertices = ByteBuffer.allocateDirect(quadv.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
   ((Buffer) mTriangleVertices.put(quadv)).position(0);
   
   blik=new texture("blik", false , true, cnx); 
	
   muShagHandle = GLES20.glGetUniformLocation(shad.prog_id,"uShag");
   muShagHandle2 = GLES20.glGetUniformLocation(fonshad.prog_id,"uShag");
   
   scale2 = GLES20.glGetUniformLocation(fonshad.prog_id,"scale");
   translate2 = GLES20.glGetUniformLocation(fonshad.prog_id,"translate");
   
   scale0 = GLES20.glGetUniformLocation(shad.prog_id,"scale");
   translate0= GLES20.glGetUniformLocation(shad.prog_id,"translate");
   
   int strength=mPrefs.getInt("speed" , 6);
   float share=strength/21f;
   // Strength 6 gives share 6/21 ≈ 0.286, squared ≈ 0.082, so speed ≈ 0.918 and about 8% of frames
   // add a drop; strength 21 gives speed 0, a drop every frame.
   speed=1f-(share*share);	
	
   fromTop=mPrefs.getBoolean("kapnap" , true);
   useShake=mPrefs.getBoolean("shake" , true);
   // Off by default, so onSurfaceChanged skips rebuilds when nothing has changed.
   useClean=mPrefs.getBoolean("clean" , false);

  }

}
