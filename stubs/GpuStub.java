/*
 * Test stand-in for the GPU: Robolectric's GLES20 draws nothing and leaves glGetIntegerv's array
 * as it is, so GL_MAX_TEXTURE_SIZE would read 0. This shadow answers it as a real GPU does and
 * notes what attributes 0 and 1 read at the last draw of GL_TRIANGLES.
 */
package com.rendatix.rain;

import android.opengl.GLES20;

import java.nio.Buffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class GpuStub extends ShadowGLES20 {
	static final int MAX_TEXTURE_SIZE = 4096;
	private static final String[] pointers = new String[2];
	/** "size@offset/stride/capacity" of attribute 0, a space, the same of attribute 1. */
	static String triangles;

	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset) {
		if (pname == GLES20.GL_MAX_TEXTURE_SIZE)
			params[offset] = MAX_TEXTURE_SIZE;
	}

	@Implementation
	protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
		// Only indices 0 and 1 fit the array, so any other index throws
		// ArrayIndexOutOfBoundsException here, where GLES20 accepts any index below
		// GL_MAX_VERTEX_ATTRIBS.
		pointers[index] = size + "@" + ptr.position() + "/" + stride + "/" + ptr.capacity();
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		if (mode == GLES20.GL_TRIANGLES)
			triangles = pointers[0] + " " + pointers[1];
	}
}
