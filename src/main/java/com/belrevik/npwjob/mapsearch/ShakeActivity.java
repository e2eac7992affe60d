/*
 * Runs a shake-to-find-jobs screen. On creation a worker thread asks the server for the total job
 * count, and only when that succeeds does the UI-thread handler arm the shake listener; if it
 * fails, the screen closes. Each shake plays an animation, a vibration and a sound, and pauses the
 * listener. Two seconds later a worker fetches a random page of jobs numbered from 1 to that
 * count, and the same handler shows the result in the list. Worker threads reach the UI only
 * through handler messages, while num, jobList and isStopped are shared between threads and
 * callbacks.
 */
package com.belrevik.npwjob.mapsearch;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findjob.FindJobAdapter;
import com.belrevik.npwjob.findjob.JobInfo;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.view.ShakeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//摇一摇界面
public class ShakeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate and used as the Context and item-click listener by the handler and
	 * callbacks; being static, it refers to the most recently created instance.
	 */
	private static ShakeActivity instance;
	MyApplication app;
	ShakeListener mShakeListener = null;
	Vibrator mVibrator;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private ListView jobListView;
	private FindJobAdapter mAdapter;
	private Button isMuteButton;
	List<JobInfo> jobList = new ArrayList<JobInfo>();
	private SoundPool sndPool;
	/**
	 * Sound IDs returned by sndPool, keyed 0 for the shake sound and 1 for the match sound; filled
	 * by the loader thread started in loadSound.
	 */
	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	/**
	 * Total job count from the server and the upper bound passed to getRandom; stays 0 until the
	 * count request succeeds.
	 */
	private int num;
	/**
	 * True between onStop and onRestart, so the delayed post-shake task does not re-arm the
	 * listener while the screen is stopped.
	 */
	private boolean isStopped = false;

	// 摇出列表返回给JOB详细取的值
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 2;
	protected static final int NOLIST = 3;
	// 查询工作库总数量
	protected static final int NUM_SUCCESS = 4;
	protected static final int NUM_FAIL = 5;

	/**
	 * Runs on the UI thread and turns worker results into screen changes. SUCCESS carries the job
	 * list in msg.obj; the other codes carry nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				mAdapter = new FindJobAdapter(jobList, instance, manager);
				switch (msg.what) {
				case SUCCESS:
					// Replaces jobList so onItemClick indexes the same list the new adapter shows.
					jobList = (List<JobInfo>) msg.obj;
					mAdapter = new FindJobAdapter(jobList, instance, manager);
					jobListView.setAdapter(mAdapter);
					jobListView.setVisibility(View.VISIBLE);
					jobListView.setOnItemClickListener(instance);
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再摇", Toast.LENGTH_LONG)
							.show();
					break;
				case NOLIST:
					Toast.makeText(instance, "别灰心，请再摇一次", Toast.LENGTH_LONG)
							.show();
					break;
				case NUM_SUCCESS:
					// The count is now known, so shake detection is armed only at this point, at
					// full volume.
					getShake(1f);
					break;
				case NUM_FAIL:
					// Without a job count no random page can be chosen, so the screen closes and a
					// toast reports the network error.
					finish();
					Toast.makeText(instance, "网络异常，请稍后再摇", Toast.LENGTH_LONG)
							.show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	private DBManager manager;

	/**
	 * 获取职位总数
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.site.example/api/app/index.php" + "?m=job&c=get_jobnum";
				HttpPost post = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The safekey form field is the only parameter of the count request.
				String safekey = DES2.encode("CHANGEME", "CHANGEME");
				params.add(new BasicNameValuePair("safekey", safekey));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				post.setEntity(entity);
				HttpResponse response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity2 = response.getEntity();
					String result = EntityUtils.toString(entity2);
					System.err.println("hahaha:" + result);
					JSONObject object = new JSONObject(result);
					// optInt yields 0 when num is missing, and getRandom then returns 0 as well.
					num = object.optInt("num");
					// Sent after num is written, so the shake code armed by this message reads the
					// new count.
					handler.sendEmptyMessage(NUM_SUCCESS);
				} else {
					handler.sendEmptyMessage(NUM_FAIL);
				}
			} catch (Exception e) {
				// Any exception, including a JSON parse error, is treated like a bad status and
				// closes the screen.
				handler.sendEmptyMessage(NUM_FAIL);
				e.printStackTrace();
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.shake_activity);
			// instance must be set before the worker starts, because every handler case uses it.
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);

			// The count request runs off the UI thread. Its message is handled only after onCreate
			// returns, so findView and loadSound have already run by then.
			new Thread(runnable).start();
			findView();
			loadSound();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onStop() {
		super.onStop();
		// Marks the stop so a pending post-shake task does not restart listening.
		isStopped = true;
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	protected void onPause() {
		super.onPause();
		// Listening pauses whenever the screen leaves the foreground, and only onRestart starts it
		// again.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	protected void onRestart() {
		super.onRestart();
		// Clears the stop flag before re-arming, so later post-shake tasks may restart the
		// listener.
		isStopped = false;
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	/**
	 * 注册摇一摇监听，摇动时播放声音
	 * 
	 * @param volume
	 */
	private void getShake(float volume) {

		// 实例化 ，参数为一个用来处理回掉事件的Context对象（接口上下文对象）
		try {
			// A new listener is built on each call; getShake runs once per successful count
			// message.
			mShakeListener = new ShakeListener(instance);
			// The list stays hidden until the first SUCCESS result makes it visible.
			jobListView.setVisibility(View.GONE);
			// 设置震动一次的监听器
			mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
				@Override
				public void onShake() {
					startAnim(); // 开始 摇一摇手机动画
					startVibrato(); // 开始 震动
					// Listening stops during the two-second sequence, so further shakes cannot
					// start overlapping fetches.
					mShakeListener.stop();
					// Plays the shake sound at the given volume on both channels, priority 0,
					// without looping, at 1.2 times normal speed.
					sndPool.play(soundPoolMap.get(0), volume, volume, 0, 0,
							(float) 1.20);
					// 延时执行某动作
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// After 2000 ms, which equals the two one-second halves of startAnim,
							// the match sound plays and a fetch starts for a random page from 1 to
							// num.
							sndPool.play(soundPoolMap.get(1), volume, volume, 0,
									0, (float) 1.00);
							new Thread(getRunnable(getRandom(num))).start();
							mVibrator.cancel();
							// Listening resumes unless onStop ran during the delay.
							if (!isStopped) {
								mShakeListener.start();
							}
						}
					}, 2000);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			// The vibrator is taken from the application context and used by startVibrato and the
			// post-shake task.
			mVibrator = (Vibrator) app.getSystemService(VIBRATOR_SERVICE);
			mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
			mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
			jobListView = (ListView) findViewById(R.id.shake_item);
			isMuteButton = (Button) findViewById(R.id.is_mute);
			isMuteButton.setText("有音");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the task that fetches the jobs for page y. Each form field name and value is encoded
	 * with DES2.encode: num is y, keyword is empty and key is app.m_key. A 200 reply is parsed as
	 * a JSON array of job objects. An empty array sends NOLIST and a non-empty one sends SUCCESS
	 * with the list; a non-200 status or any exception sends FAIL.
	 */
	private Runnable getRunnable(final int y) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					List<JobInfo> items = new ArrayList<JobInfo>();
					HttpClient httpClient = app.getHttpClient();
					String url = "https://www.site.example/api/app/index.php"
							+ "?m=job&c=shake_job";
					HttpPost httpPost = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(
							DES2.encode("CHANGEME", "num"), DES2.encode(
									"CHANGEME", String.valueOf(y))));
					params.add(new BasicNameValuePair(DES2.encode("CHANGEME",
							"keyword"), DES2.encode("CHANGEME", "")));
					params.add(new BasicNameValuePair(DES2.encode("CHANGEME",
							"key"), DES2.encode("CHANGEME",
							String.valueOf(app.m_key))));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					httpPost.setEntity(entity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					if (statusCode == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						String result = EntityUtils.toString(httpEntity);
						JSONArray jarray = new JSONArray(result);
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject obj = jarray.getJSONObject(i);
							JobInfo jobInfo = new JobInfo();
							jobInfo.setId(obj.optInt("id"));
							jobInfo.setName(obj.optString("name"));
							jobInfo.setWage(obj.optString("wage"));
							jobInfo.setAddress(obj.optString("address"));
							jobInfo.setTreatment(obj.optString("treatment"));
							jobInfo.setSettr(obj.optString("settr"));
							jobInfo.setParttime(obj.optString("parttime"));
							jobInfo.setLdesc(obj.optString("ldesc"));
							jobInfo.setRefreshdate(obj.optString("refreshdate"));
							items.add(jobInfo);
						}
						// Compares the parsed array's text with [] to detect no results; in that
						// case items is also empty.
						if (jarray.toString().equals("[]")) {
							handler.sendEmptyMessage(NOLIST);
						} else {
							handler.obtainMessage(SUCCESS, items).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(FAIL);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(FAIL);
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 获得随机号
	 * 
	 * @param num
	 * @return
	 */
	private int getRandom(int num) {
		int n = 0;
		try {
			Random random = new Random();
			n = random.nextInt(num) + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	/**
	 * 加载声音
	 */
	@SuppressWarnings("deprecation")
	private void loadSound() {
		try {
			// At most two streams play at once, on the system audio stream; the last argument is
			// the sample-rate quality.
			sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
			// Assets are loaded on a separate thread, and each map entry appears once its load
			// call returns.
			new Thread() {
				public void run() {
					try {
						soundPoolMap.put(
								0,
								sndPool.load(getAssets().openFd(
										"sound/shake_sound_male.mp3"), 1));
						soundPoolMap.put(
								1,
								sndPool.load(getAssets().openFd(
										"sound/shake_match.mp3"), 1));
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 定义 摇一摇动画动画效果
	 */
	public void startAnim() {
		try {
			// true makes the child animations share the set's interpolator.
			AnimationSet animup = new AnimationSet(true);
			TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, -0.5f);
			mytranslateanimup0.setDuration(1000);
			TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0.5f);
			mytranslateanimup1.setDuration(1000);
			mytranslateanimup1.setStartOffset(1000);
			animup.addAnimation(mytranslateanimup0);
			animup.addAnimation(mytranslateanimup1);
			mImgUp.startAnimation(animup);

			AnimationSet animdn = new AnimationSet(true);
			TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0.5f);
			mytranslateanimdn0.setDuration(1000);
			TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, -0.5f);
			mytranslateanimdn1.setDuration(1000);
			mytranslateanimdn1.setStartOffset(1000);
			animdn.addAnimation(mytranslateanimdn0);
			animdn.addAnimation(mytranslateanimdn1);
			mImgDn.startAnimation(animdn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手机震动提醒：需要加该权限 <uses-permission
	 * android:name="android.permission.VIBRATE"></uses-permission>
	 */
	public void startVibrato() {
		try {
			// A repeat index of -1 plays the pattern once without repeating.
			mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个'500'表示不震，第二个'200'表示震动时长，第三个'500'表示又不震，以此类推
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the screen; the View parameter lets it serve as a click handler.
	 */
	public void shake_activity_back(View view) {
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			// The listener is stopped here as well, because a post-shake task that was pending
			// before onStop left it stopped.
			if (mShakeListener != null) {
				mShakeListener.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			Intent jobIntent = new Intent(instance, PositionContent.class);
			// arg2 indexes jobList directly, which holds the list from the last SUCCESS message.
			jobIntent.putExtra("id", jobList.get(arg2).getId());
			startActivity(jobIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
