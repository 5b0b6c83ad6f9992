/*
 * Robolectric tests of render and its helpers, with settings in rain_set: pipeline size, drop
 * spawning and movement, wiping on a shake, the fallback background, picture fitting, shake
 * detection and reading an asset texture. built calls a new renderer the way the GL thread does at
 * start, and frames adds draws at 720x1280. A test writes its preferences before it builds the
 * renderer that should see them.
 */
package com.rendatix.rain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpuStub.class)
public class RenderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("rain_set", Context.MODE_PRIVATE);

	static render built(Context cnx, Shake shake, int width, int height) {
		render r = new render(cnx, shake);
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, width, height);
		return r;
	}

	private render frames(int count) {
		render r = built(app, new Shake(app), 720, 1280);
		for (int i = 0; i < count; i++)
			r.onDrawFrame(null);
		return r;
	}

	@Test
	public void buildsThePipelineForTheScreenAndDrawsTheQuadsItHolds() {
		// efw 3 and eff 2; GpuStub.triangles records the quads drawn, and the test expects the
		// string these two choices give.
		prefs.edit().putString("efw", "3").putString("eff", "2").commit();
		render r = frames(1);
		// The width is 240 and the height keeps the screen's aspect: 240 * 1280 / 720 = 426.67,
		// kept as 426. A square 600x600 screen gives 240x240.
		assertEquals(240, r.PF.w);
		assertEquals(426, r.PF.h);
		// fon3, 960x600, is fitted to 1280 rows: 2.84 screens wide.
		assertEquals(960f / 720f * 1280f / 600f, r.scaleF, 1e-5f);
		assertEquals("3@0/20/30 2@3/20/30", GpuStub.triangles);
		render small = built(app, new Shake(app), 600, 600);
		assertEquals(240, small.PF.w);
		assertEquals(240, small.PF.h);
		// After delTextures PF is null, so drawing needs a rebuild first.
		r.delTextures();
		assertNull(r.PF);
	}

	@Test
	public void dropsSpawnAtTheRateOfSpeedMoveDownAndLeaveAtTheBottom() {
		// With speed 20, at least 35 rain drops are expected within 50 frames.
		prefs.edit().putInt("speed", 20).commit();
		Particles rain = frames(50).PF.dp1;
		assertTrue(rain.count >= 35);
		for (int i = 0; i < rain.count; i++)
			assertTrue(rain.drops[i * 3 + 1] < 1f && rain.drops[i * 3 + 1] >= 0.75f);
		prefs.edit().putInt("speed", 1).commit();
		// speed 1 allows at most 3 drops in the same 50 frames.
		assertTrue(frames(50).PF.dp1.count <= 3);
		// With kapnap off, drops are expected below halfway, which drops that start at the top
		// could not reach in 50 frames.
		prefs.edit().putInt("speed", 20).putBoolean("kapnap", false).commit();
		rain = frames(50).PF.dp1;
		float lowest = 1f;
		for (int i = 0; i < rain.count; i++)
			lowest = Math.min(lowest, rain.drops[i * 3 + 1]);
		assertTrue(lowest < 0.5f);

		PostF pf = built(app, new Shake(app), 720, 1280).PF;
		pf.dp.AddPoint(360, 640);
		// A touch on the bottom row maps to y 0; the first fall takes it below 0 and Use removes
		// it. The middle drop stays, now just under 0.5.
		pf.dp.AddPoint(360, 1280);
		pf.Use(0);
		assertEquals(1, pf.dp.count);
		assertTrue(pf.dp.drops[1] < 0.5f);
	}

	@Test
	public void aShakeWipesOnceWhenShakingIsOn() {
		Shake shake = new Shake(app);
		render r = built(app, shake, 720, 1280);
		// The texture of the current target before the frame.
		int last = r.PF.getTexture();
		shake.isShake = true;
		r.onDrawFrame(null);
		// The wipe and the flow each swap the two targets.
		assertEquals(last, r.PF.getTexture());
		// The frame that wipes also clears the shake.
		assertFalse(shake.isShake);
		// With shake off, the frame runs only the flow step, so the other target becomes current
		// and isShake stays set.
		prefs.edit().putBoolean("shake", false).commit();
		r = built(app, shake, 720, 1280);
		shake.isShake = true;
		r.onDrawFrame(null);
		assertNotEquals(last, r.PF.getTexture());
		assertTrue(shake.isShake);
	}

	@Test
	public void aBackgroundThatIsNotThereGivesFon1() {
		// 9 names no background, so the expected scale is fon1's 640x480 fitted to 1280 rows.
		prefs.edit().putString("fon", "9").commit();
		assertEquals(640f / 720f * 1280f / 480f, built(app, new Shake(app), 720, 1280).scaleF, 1e-5f);
	}

	@Test
	public void pictureIsFittedToTheScreenAndTheTextureLimit() {
		// On a 480x320 screen with a 4096 limit, the picture is scaled to 320 rows and 569
		// columns, and scale is that width over the screen width.
		SZImage wide = new SZImage("fon4", 480, 320, 0, false, 4096, app);
		Bitmap b = wide.getResizeImage();
		assertEquals(320, b.getHeight());
		assertEquals(569, b.getWidth());
		assertEquals(569f / 480f, wide.scale, 1e-5f);
		// fon1, 640x480, on a wide screen: a centred band of 200 rows.
		b = new SZImage("fon1", 1280, 400, 0, false, 4096, app).getResizeImage();
		assertEquals(640, b.getWidth());
		assertEquals(200, b.getHeight());
		// With the flag set and a 512 limit, the width is expected to stop at 512 while the height
		// stays 480.
		b = new SZImage("fon1", 720, 1280, 0, true, 512, app).getResizeImage();
		assertEquals(512, b.getWidth());
		assertEquals(480, b.getHeight());
	}

	@Test
	public void aFastShakeIsNoticedASlowOneNot() throws InterruptedException {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(acc);
		Shake shake = new Shake(app);
		shake.Resume();
		// The slow pair changes x and z by 1 each and the fast pair by 20 each; only the fast pair
		// is expected to set isShake.
		float[][] slow = { { 0f, 9.8f, 0f }, { 1f, 9.8f, 1f } };
		float[][] fast = { { 0f, 9.8f, 0f }, { 20f, 9.8f, 20f } };
		for (float[][] moves : new float[][][] { slow, fast }) {
			for (float[] values : moves) {
				// Readings closer than 100 ms are passed over; the summed change counts per ms.
				Thread.sleep(120);
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(values).build());
			}
			// Checked after each pair, so the slow pair must leave isShake false before the fast
			// pair runs.
			assertEquals(moves == fast, shake.isShake);
		}
	}

	@Test
	public void assetTextureIsReadAndItsRowsTiled() {
		// tile.tex: ARGB, 2 rows of 2 pixels, bytes 1..16.
		fastTex t = new fastTex("tile.tex", app);
		assertEquals(3, t.type);
		// Tiled to 4 by 2, each 2-pixel row repeats across; each expected int is four of the
		// file's bytes in order.
		assertArrayEquals(new int[] { 0x01020304, 0x05060708, 0x01020304, 0x05060708,
				0x090a0b0c, 0x0d0e0f10, 0x090a0b0c, 0x0d0e0f10 }, t.getTiledRGBA(4, 2));
	}
}
