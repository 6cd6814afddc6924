// Stand-in for the 椰果 (cn.talrozo) SDK's accelerometer listener: sends message 3 with "x,y,z" once.
package cn.talrozo;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

public class TalrozoSensorEventListener implements SensorEventListener {
	private final Handler handler;
	private boolean sent = false;

	public TalrozoSensorEventListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (sent || event.values == null || event.values.length < 3) {
			return;
		}
		sent = true;
		handler.obtainMessage(3, event.values[0] + "," + event.values[1] + "," + event.values[2]).sendToTarget();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
