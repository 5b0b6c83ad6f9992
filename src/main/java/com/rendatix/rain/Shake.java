/*
 * Watches the accelerometer and sets isShake when the summed axes change fast enough, sampling at
 * most once every 100 ms. The code here only ever sets the flag to true; callers read and clear
 * it. Resume registers the listener and Pause removes it.
 */
package com.rendatix.rain;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Shake implements SensorEventListener{
// constants
private static final int SHAKE_THRESHOLD = 800;

// variables
private long lastUpdate = -1;
private float x, y, z;
private float last_x, last_y, last_z;
private SensorManager sensorMgr;
private Sensor accelerometer;
public boolean isShake=false;

public Shake(Context cnx)
{
  sensorMgr = (SensorManager) cnx.getSystemService(Context.SENSOR_SERVICE);  
 
  accelerometer = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
}

public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  // not used
}  

public final void onSensorChanged(SensorEvent event) {
  // get new values
  Sensor sensor = event.sensor;
  // Events from any other sensor are ignored.
  if (accelerometer==sensor) {
    long curTime = System.currentTimeMillis();    
    if ((curTime - lastUpdate) > 100) {
      long diffTime = (curTime - lastUpdate);
      lastUpdate = curTime;

      x = event.values[0];
      y = event.values[1];
      z = event.values[2];
      
      // Change of x+y+z per elapsed millisecond, times 10000. Example: a change of 12 over 150 ms
      // gives exactly 800, which does not pass the strict threshold. On the first reading,
      // lastUpdate is -1 and the previous values are all 0.
      float speed = Math.abs(x+y+z - last_x - last_y - last_z)/ diffTime * 10000;

      if (speed > SHAKE_THRESHOLD) {
        isShake=true;
      }
      last_x = x;
      last_y = y;
      last_z = z;
    }
  }
}

public void Resume(){
	sensorMgr.registerListener(this,accelerometer,SensorManager.SENSOR_DELAY_NORMAL);
}
public void Pause(){
	sensorMgr.unregisterListener(this);
}

}
