/*
 * Keeps up to MAX drops in two parallel arrays, three floats per drop in drops and one speed per
 * drop in fall; only the first count entries are live. AddPoint appends on the UI thread and Draw
 * moves, culls and uploads them on the GL thread. Both are synchronized on the instance, so count
 * and the arrays always change together.
 */
package com.rendatix.rain;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Water drops on the glass, drawn as points by the program name into PostF's target. A drop is
 * kept as x, y (0..1 of the screen, y upwards) and its point size; it slides down at its own
 * speed and leaves at the bottom.
 */
public class Particles {
	static final int MAX = 512;
	int count = 0;
	final float[] drops = new float[MAX * 3];
	final float[] fall = new float[MAX];
	private final int width, height;
	private final shader sh;
	private final Random rnd = new Random();
	/**
	 * A direct buffer in native order, as glVertexAttribPointer needs, sized once for MAX drops.
	 */
	private final FloatBuffer buf = ByteBuffer.allocateDirect(MAX * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

	public Particles(int width, int height, String name, Context cnx) {
		this.width = width;
		this.height = height;
		sh = new shader(name, cnx);
	}

	/**
	 * A drop at screen pixel x, y, y downwards as touch events give it. Touches come from the UI
	 * thread while the GL thread draws, hence the lock.
	 */
	public synchronized void AddPoint(float x, float y) {
		// With all MAX slots taken, a new drop is ignored.
		if (count == MAX)
			return;
		// Example: on a 720x1280 screen, a touch at 180, 320 gives x 0.25 and y 1 - 0.25 = 0.75.
		drops[count * 3] = x / width;
		drops[count * 3 + 1] = 1f - y / height;
		// Point size 2 to 6 and speed 0.001 to 0.005 of the height per frame, so a drop from the
		// top edge falls for 200 to 1000 frames.
		drops[count * 3 + 2] = 2f + rnd.nextFloat() * 4f;
		fall[count] = 0.001f + rnd.nextFloat() * 0.004f;
		count++;
	}

	public void AddRNDPoint() {
		AddPoint(rnd.nextFloat() * width, rnd.nextFloat() * height);
	}

	/**
	 * Moves every drop down, lets those past the bottom go (the last drop takes the place) and
	 * draws the rest into the bound framebuffer.
	 */
	synchronized void Draw() {
		// Walks backwards, so the last drop moved into slot i has already been moved this frame
		// and is neither moved twice nor skipped.
		for (int i = count - 1; i >= 0; i--) {
			drops[i * 3 + 1] -= fall[i];
			if (drops[i * 3 + 1] < 0f) {
				count--;
				System.arraycopy(drops, count * 3, drops, i * 3, 3);
				fall[i] = fall[count];
			}
		}
		GLES20.glUseProgram(sh.prog_id);
		((Buffer) buf).position(0);
		buf.put(drops, 0, count * 3);
		((Buffer) buf).position(0);
		// Attribute 0, bound to aPosition by shader, gets three floats per point: x, y and size.
		GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 0, buf);
		GLES20.glEnableVertexAttribArray(0);
		// With count 0 nothing is drawn.
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
	}
}
