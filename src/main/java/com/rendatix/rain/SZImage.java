/*
 * Loads an image from a content URI (any string containing a colon) or from a raw resource named
 * by the string, and turns it into a bitmap sized for a target width and height. getResizeImage
 * first reads only the image bounds, picks a power-of-two sample size, and decodes. It then crops,
 * scales down and rotates the bitmap into tempBitMap, capping each side at maxtexSize. It returns
 * an ARGB_8888 copy and sets the public scale and notFound fields as extra results. tempBitMap
 * stays allocated until recycle() is called.
 */
package com.rendatix.rain;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SZImage {
	/**
	 * mBitMap holds the decoded source and then the returned copy; tempBitMap holds the
	 * transformed bitmap that recycle() frees.
	 */
	private Bitmap mBitMap, tempBitMap;
	private Context cnx;
	private String mImageUri;
	private BitmapFactory.Options mBitMapOptions;
	private int mWidth, mHeight,Rotate,maxtexSize;
	private boolean Halign;
/**
 * Result factor of getResizeImage, never below 1; it stays 1 until a load succeeds.
 */
public float scale=1.0f;
/**
 * Set when the file cannot be opened or decoding yields no bitmap.
 */
public boolean notFound=false;
private String PACKAGE_NAME;

	public SZImage(String imgUri, int width, int height,int Rotate,boolean Halign,int maxtexSize, Context context) {
		this.cnx = context;
		this.mWidth = width;
		this.mHeight = height;
		this.mImageUri = imgUri;
		this.Rotate=Rotate;
		this.Halign=Halign;
		PACKAGE_NAME=context.getApplicationContext().getPackageName();
		this.maxtexSize=maxtexSize;
		Log.e("entegra","width = "+width);
		Log.e("entegra","height = "+height);
	}

	public Bitmap getResizeImage() {
		ContentResolver resolver = cnx.getContentResolver();
		mBitMapOptions = new BitmapFactory.Options();
		ParcelFileDescriptor fd = null;
		// a URI with a scheme is opened through the resolver, a plain name is a raw resource
		boolean fromUri=mImageUri != null && mImageUri.contains(":");		
		if (mImageUri != null) {
			try {	
				InputStream is = null;
				//Only the size of the image is determined without allocating the memory 
				//so we do not get an out of memory exception.
				mBitMapOptions.inJustDecodeBounds = true;
				if(fromUri){
				fd=resolver.openFileDescriptor(Uri.parse(mImageUri), "r");
				BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null,  mBitMapOptions);
				}
				else 
				{Log.e("entegra","ImageUri = "+mImageUri);
				// The name is looked up as a raw resource of this application's package.
				int res_id = cnx.getResources().getIdentifier(PACKAGE_NAME+":raw/"+mImageUri, null, null);
				is = cnx.getResources().openRawResource(res_id);
				BitmapFactory.decodeStream(is, null,  mBitMapOptions);
				}
				
				int sampleSize = 1;		
				
				Log.e("entegra","mBitMapOptions.outWidth = "+mBitMapOptions.outWidth);
				Log.e("entegra","mBitMapOptions.outHeight = "+mBitMapOptions.outHeight);
				
				int nextWidth =  mBitMapOptions.outWidth >> 1;
				int nextHeight = mBitMapOptions.outHeight >> 1;					
				
				// Halves the size while both halves still reach the target, so the decoded image
				// stays at least roughly target-sized. Example: a 4000x3000 source with a 800x600
				// target gives 2000x1500, then 1000x750, then stops at 500x375, so sampleSize is 4
				// and the decode is 1000x750.
				while (nextWidth >= mWidth && nextHeight >= mHeight) {				
					nextWidth >>= 1;
					nextHeight >>= 1;		
					sampleSize <<= 1;
				}
				
				Log.e("entegra","sampleSize = "+sampleSize);
				
				mBitMapOptions.inSampleSize = sampleSize;
				mBitMapOptions.inJustDecodeBounds = false;
				
				if(fromUri){
				mBitMap=BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),null,mBitMapOptions);
				}
				else 
				{is.reset(); // the bounds decode read the stream
				mBitMap=BitmapFactory.decodeStream(is,null,mBitMapOptions);
				is.close();
				}

				if (mBitMap != null) {
					Log.e("entegra","mBitMap.getHeight() = "+mBitMap.getHeight());
					Log.e("entegra","mBitMap.getWidth() = "+mBitMap.getWidth());
					// scaleF is the factor that makes the height match the target; scaleD is how
					// far the width then overshoots the target (negative if it falls short).
					float scaleF =(float) mHeight/(float)mBitMap.getHeight();
					float scaleImg=1.0f;
					float scaleOff=scaleF;
					
					Log.e("entegra","scaleF = "+scaleF);
					
					int scaleW=(int)(mBitMap.getWidth()*scaleF);
					float scaleD=scaleW-mWidth;
					int LenW,Wsize0,Wsize1,Hsize0,Hsize1;
					Matrix matrixMirrorY;
					float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };

					// When width is the limiting side, only the centred band of rows that fills
					// the target height at the width ratio is kept, and no scaling is applied.
					// Example: 1000x500 with target 800x600 gives propor 0.8 and rows 750.
					if(scaleD>=0){
						Wsize0=0;Wsize1=mBitMap.getWidth();
						Hsize0=0;Hsize1=mBitMap.getHeight();
					}else{
						float propor=(float)mWidth/(float)mBitMap.getWidth();
						int rows=(int)((float)mHeight/propor);
						Wsize0=0;Wsize1=mBitMap.getWidth();
						Hsize0=(mBitMap.getHeight()-rows)/2;Hsize1=rows;
						scaleF=1.0f;
					}		
					// The image is only ever scaled down, never enlarged.
					if(scaleF>=1.0f)scaleImg=1.0f; else scaleImg=scaleF;

					Matrix matrix = new Matrix();

					matrix.postScale(scaleImg,scaleImg);
					// Scaling is applied before the rotation, which is turned by an extra 180
					// degrees.
					matrix.postRotate(Rotate+180);
					
		           
		            matrixMirrorY = new Matrix();
		            matrixMirrorY.setValues(mirrorY);

					LenW=Wsize0+Wsize1;
					// If the scaled width exceeds maxtexSize, a centred span of maxtexSize source
					// columns is kept and scaleOff shrinks by the same ratio; the height is capped
					// the same way below.
					if(maxtexSize<(LenW)*scaleImg){
						Wsize0=Wsize0+(Wsize0+Wsize1-maxtexSize)/2;Wsize1=maxtexSize;
						scaleOff=scaleOff*((float)maxtexSize/(float)LenW);
					}
					
					if(maxtexSize<Hsize1*scaleImg){
					Hsize0=Hsize0+(Hsize1-maxtexSize)/2;Hsize1=maxtexSize;
					}

					tempBitMap = Bitmap.createBitmap(mBitMap,
							Wsize0,
							Hsize0,
							Wsize1,
							Hsize1, matrix, true); 
					
					Log.e("entegra","tempBitMap.h = "+tempBitMap.getHeight());
					Log.e("entegra","tempBitMap.w = "+tempBitMap.getWidth());
					
					// scaleOff cancels out, so ratio is the transformed width over the target
					// width. It is raised further if the height falls short, then clamped to at
					// least 1. Example: a 1000-wide result for an 800 target gives 1.25.
					float ratio=tempBitMap.getWidth()*scaleOff/mWidth*(1/scaleOff);
					
					if(tempBitMap.getHeight()<mHeight) ratio=ratio*((float)mHeight/tempBitMap.getHeight());
					
				if(ratio<1)ratio=1;
					scale=ratio;
					
					Log.e("entegra","scale = "+scale);
					
					// The source is freed once tempBitMap exists; the caller receives an
					// independent immutable copy.
					mBitMap.recycle();
					mBitMap=null;
					mBitMap = tempBitMap.copy(Bitmap.Config.ARGB_8888, false);
				} else {notFound=true;}
				return mBitMap;
			} 
			catch (FileNotFoundException e) {
			notFound=true;
				Log.e(getClass().getSimpleName(), e.getMessage(), e);
			}
			catch (IOException e) {
				Log.e(getClass().getSimpleName(), e.getMessage(), e);
			}
			catch (IllegalArgumentException e) {
				Log.e(getClass().getSimpleName(), e.getMessage(), e);
			} 
			catch (Resources.NotFoundException e){ 
				
			} finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {
						Log.e(getClass().getSimpleName(), e.getMessage(), e);
					}
				}
				// The reference is dropped after the return value has been taken, so a successful
				// result is still returned.
				if (mBitMap != null) {
					mBitMap = null;
				}
			}
		}
		return null;
	}


	/**
	 * Frees the transformed bitmap kept from the last getResizeImage call; the returned copy is
	 * not affected.
	 */
	public void recycle(){
		if(tempBitMap!=null){
		tempBitMap.recycle();tempBitMap=null;
	}
	}
}
