/*
 * Reads a texture asset laid out as a 12-byte little-endian header of three ints (type, width,
 * height) followed by raw pixel bytes: 1, 3 or 4 per pixel for type R, RGB or ARGB. The pixel
 * bytes are copied into bb. getTiledRGBA builds an int pixel array of any requested size by
 * repeating blocks of bb, through genLine.
 */
package com.rendatix.rain;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class fastTex {
public int x,y,type;
public byte[] bb;
static int R=1;
static int RGB=2;
static int ARGB=3;
private String PACKAGE_NAME;

	
	fastTex(String Name,Context cnx){
		MappedByteBuffer b = null;	
		AssetFileDescriptor ad;
			try {
				ad = cnx.getAssets().openFd(Name);
				FileInputStream fis = ad.createInputStream();
				FileChannel fc = fis.getChannel();
				b = fc.map(FileChannel.MapMode.READ_ONLY, ad.getStartOffset(),ad.getLength());
				
				b.order(ByteOrder.LITTLE_ENDIAN);
				
				// header: type, width, height
				type=b.getInt();x=b.getInt();y=b.getInt();
				// The mapping stays readable once the file is closed.
				fis.close(); ad.close();

			} catch (IOException e) {
				Log.e("Entegra","Texture load error, name:"+Name);
				e.printStackTrace();
			} 
			// If the asset failed to open, type is still 0, so no branch runs and bb stays null.
			if(type==R){
				bb=new byte[x*y*1];
				((Buffer)b).position(4*3);
				b.get(bb);
			}
			else if(type==RGB){
				bb=new byte[x*y*3];
				((Buffer)b).position(4*3);
				b.get(bb);
			}
			if(type==ARGB)
			{
				bb=new byte[x*y*4];
				((Buffer)b).position(4*3);
				b.get(bb);
				
			
			}
	}

		/**
		 * Fills len bytes by repeating the y*4-byte block of bb at index (st % x), then adds a
		 * partial block for the remainder. Example: x=y=64 and len=512 give two full copies of the
		 * 256 bytes at offset (st%64)*256.
		 */
		private byte[] genLine(int st,int len){
		byte[] msb=new byte[len];
	
		ByteBuffer lB=ByteBuffer.wrap(msb);
	
		int prL,ostL,sm;
		int yy=y*4;
		((Buffer)lB).position(0);
		prL=len/yy;
		sm=st%x;
		for(int i=0;i<prL;i++){
			lB.put(bb, sm*yy, yy);
		}
		ostL=len%yy;
		lB.put(bb, sm*yy, ostL);

		return msb;
	}
	

	public int [] getTiledRGBA(int _x, int _y){
		ByteBuffer Rbb=ByteBuffer.allocateDirect(_x*_y*4);
		int [] pixels=new int[_x*_y];
	for(int i=0;i<_y;i++){
		Rbb.put(genLine(i,_x*4));
	}
	
	((Buffer)Rbb).position(0);
	// Rows are read back as ints in the direct buffer's default big-endian order, so each pixel's
	// first byte becomes its most significant byte.
	Rbb.asIntBuffer().get(pixels);
	 return pixels;
	}
}
