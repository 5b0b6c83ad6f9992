/*
 * Robolectric tests of the preview activity rain, run with GpuStub. The first test checks that the
 * GL view sits under two buttons and what each click starts. It then calls the renderer directly,
 * as the GL thread would, and feeds in one touch. The second test checks that a preview resumed or
 * started while the wallpaper service runs closes, and that it hands over to the settings. field
 * reads private fields by reflection.
 */
package com.rendatix.rain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpuStub.class)
public class PreviewTest {

	/**
	 * Looks only at the runtime class's own declared fields, not inherited ones, and throws if
	 * name is absent.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void showsTheRainUnderSetUpAndSettings() throws Exception {
		rain a = Robolectric.buildActivity(rain.class).setup().get();
		ViewGroup content = a.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		ViewGroup buttons = (ViewGroup) content.getChildAt(1);
		Button setup = (Button) buttons.getChildAt(0);
		Button settings = (Button) buttons.getChildAt(1);
		assertEquals("Set up", setup.getText().toString());
		assertEquals("Settings", settings.getText().toString());

		setup.performClick();
		// The first click asks for the live wallpaper chooser and toasts setup_select.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals(a.getString(R.string.setup_select), ShadowToast.getTextOfLatestToast());
		// From here Robolectric checks started activities against the manifest, so the chooser
		// intent no longer resolves and the test expects the fallback toast setup_selectf.
		shadowOf(a.getApplication()).checkActivities(true);
		setup.performClick();
		assertEquals(a.getString(R.string.setup_selectf), ShadowToast.getTextOfLatestToast());

		settings.performClick();
		assertEquals(prop.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The GL thread's first calls, then a finger moving over the preview.
		render r = (render) field(a, "renderer");
		// Called on the test thread, with no GL thread, so the touch below finds a built PF.
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 720, 1280);
		// 180, 320 is a quarter across and a quarter down 720x1280; with y flipped upward, that is
		// x 0.25 and y 0.75 in dp.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 180, 320, 0));
		assertEquals(1, r.PF.dp.count);
		assertEquals(0.25f, r.PF.dp.drops[0], 1e-6f);
		assertEquals(0.75f, r.PF.dp.drops[1], 1e-6f);
	}

	@Test
	public void opensTheSettingsInsteadWhileTheWallpaperRuns() {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// Gives the activity a sensor it could listen to, so the empty listener check at the end
		// proves something.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Paused before the service is reported as running, so only the resume sees it.
		ActivityController<rain> shown = Robolectric.buildActivity(rain.class).setup().pause();
		RunningServiceInfo running = new RunningServiceInfo();
		// rapaper of this package is reported as running, and the activity is expected to notice
		// it.
		running.service = new ComponentName("com.rendatix.rain", "com.rendatix.rain.rapaper");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(List.of(running));
		// A preview brought back while the wallpaper runs closes, and leaves the sensor alone.
		assertTrue(shown.resume().get().isFinishing());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// Started while the service runs, a new preview opens prop, finishes and never builds its
		// content.
		rain a = Robolectric.buildActivity(rain.class).setup().get();
		assertEquals(prop.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
	}
}
