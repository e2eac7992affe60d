/*
 * Opens MapSearch as Home starts it, checks the nearby jobs in nearest-first order, and drives
 * ShakeActivity with synthetic accelerometer events. The accelerometer is added to Robolectric's
 * sensor manager shadow before the shake screen opens, and events are sent only once a listener
 * has registered.
 */
package com.belrevik.npwjob.mapsearch;

import static com.belrevik.npwjob.findjob.Screens.open;
import static com.belrevik.npwjob.findjob.Screens.shown;
import static com.belrevik.npwjob.findjob.Screens.started;
import static com.belrevik.npwjob.findjob.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** The jobs near the phone's place, nearest first; a shake brings a random job; both open it. */
public class MapSearchTest extends AppTest {

	/** As Home's 附近职位 starts it. */
	static MapSearch mapSearch() {
		return Robolectric.buildActivity(MapSearch.class,
				new Intent(RuntimeEnvironment.getApplication(), MapSearch.class)).setup().get();
	}

	/** Two readings of the accelerometer far apart: a shake. */
	static void shake(ShadowSensorManager sensors, Sensor sensor) throws Exception {
		// Two readings, all axes at 0 and then all at 40, 100 ms apart in real time, form a large
		// jump between consecutive readings.
		for (float v : new float[] { 0, 40 }) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { v, v, v }).build());
			Thread.sleep(100);
		}
	}

	@Test
	public void nearbyJobsNearestFirstAndAShakeOpenJobs() throws Exception {
		MapSearch map = mapSearch();
		ListView nearby = (ListView) map.findViewById(R.id.nearby_list);
		// Seven jobs in exact order; equals rather than contains, so an extra or misplaced job
		// keeps the wait going.
		until(() -> shown(nearby, R.id.job_name).equals(Arrays.asList("Android开发工程师", "Java后端工程师", "UI设计实习生",
				"产品经理", "软件测试工程师", "销售代表（北京办事处）", "餐厅服务员（北京朝阳店）")));
		tap(nearby, R.id.job_name, "UI设计实习生");
		assertEquals("11", started(PositionContent.class).getStringExtra("id"));

		ShadowSensorManager sensors = shadowOf((SensorManager) map.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		map.findViewById(R.id.map_shake).performClick();
		ShakeActivity shaker = open(ShakeActivity.class);
		// Events sent before ShakeActivity registers its listener would reach nobody.
		until(() -> !sensors.getListeners().isEmpty());
		shake(sensors, accelerometer);
		// Runs the main-looper tasks due within the next two seconds so the shake's result can be
		// posted.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ListView shaken = (ListView) shaker.findViewById(R.id.shake_item);
		until(() -> shown(shaken, R.id.job_name).size() == 1);
		String name = shown(shaken, R.id.job_name).get(0);
		// The shaken job is random, so it is found by name in the store, and its state must be 1.
		List<org.json.JSONObject> job = StubServer.store.where("job", "name", name);
		assertEquals("1", job.get(0).getString("state"));
		tap(shaken, R.id.job_name, name);
		assertEquals(job.get(0).getString("id"), started(PositionContent.class).getStringExtra("id"));
	}

	@Test
	public void farFromEveryJobSaysSo() throws Exception {
		// The baidu.location property is set only for this test and cleared in finally, so later
		// tests run with it unset.
		System.setProperty("baidu.location", "45.0,90.0");
		try {
			mapSearch();
			until(() -> "附近暂无职位".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("baidu.location");
		}
	}
}
