/*
 * Shows the consultation messages sent to a logged-in company account and lets the user reply to
 * any that have no answer yet. onCreate reads the loginstate preferences: with no uid it opens
 * Login, and with usertype 2 it starts a worker thread that POSTs the stored credentials and
 * parses the returned list. The handler copies that list into caList for the adapter. Tapping an
 * answered item opens ConsultContent. Tapping an unanswered one opens a reply dialog, whose
 * confirm button starts replayRunnable. That runnable stores the server's error code in a field
 * before messaging the handler, which reloads the list when the code is 1.
 */
package com.belrevik.npwjob.consult;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Registers itself, through instance, for the back button, the dialog buttons and list taps.
 */
public class ConsultList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button backButton;
	private ListView listView;
	private TextView titleTextView;
	private ConsultAdapter adapter;
	private Button sureButton, cancelButton;
	private TextView contentTextView;
	private Dialog dialog;
	/**
	 * Consultation id of the most recently tapped item. replayRunnable sends it as the id of the
	 * reply.
	 */
	private String id;
	/**
	 * Result code from the reply request, written by the worker thread before it sends
	 * REPLY_SUCCESS and read by the handler when that message arrives.
	 */
	private int error;

	private static ConsultList instance;
	private CustomProgressDialog pro;

	/**
	 * Backing list shared by the adapter and onItemClick, so list positions and caList indices
	 * always refer to the same items.
	 */
	List<ConsultAttribute> caList = new ArrayList<ConsultAttribute>();

	MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_list);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			findView();
			setValue();
			setClick();

			SharedPreferences preferences = getSharedPreferences("loginstate",
					MODE_PRIVATE);
			String uid = preferences.getString("uid", "");
			int userType = preferences.getInt("usertype", 0);
			// A missing, empty or "0" uid counts as logged out. Login is started, and this
			// activity stays open underneath it.
			if (uid == null || uid.equals("0") || uid.equals("")) {
				startActivity(new Intent(instance, Login.class));
			} else {
				// Only usertype 2 loads the list. Type 1 gets a toast, and any other type leaves
				// the screen empty.
				if (userType == 2) {
					new Thread(Runnable).start();
				} else if (userType == 1){
					Toast.makeText(instance, "您是非企业用户，请返回", Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// Clears and refills the same list object instead of replacing it, so the
					// adapter and click handling keep sharing one list.
					caList.clear();
					// msg.obj is the new list built by the worker. Building it off the UI thread
					// means the worker never touches caList.
					caList.addAll((List<ConsultAttribute>) msg.obj);
					adapter = new ConsultAdapter(caList, instance);
					listView.setAdapter(adapter);
					// Colour 0 is fully transparent ARGB, so tapped rows show no selector
					// highlight.
					listView.setSelector(new ColorDrawable(0));
					listView.setOnItemClickListener(instance);
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NO_LIST:
					Toast.makeText(instance, "暂无留言", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// This message only means the reply request returned HTTP 200. The actual outcome
				// is the value in error.
				case REPLY_SUCCESS:

					switch (error) {
					case 1:
						// Empties the visible list before the reload starts, and closes the reply
						// dialog once the reply is accepted.
						caList.clear();
						adapter.notifyDataSetChanged();
						new Thread(Runnable).start();
						dialog.cancel();
						Toast.makeText(instance, "回复成功", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2:
						Toast.makeText(instance, "回复失败", Toast.LENGTH_SHORT)
								.show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_SHORT).show();
						break;
					// Codes other than 1 to 3, including the 0 that optInt gives when error is
					// absent, show nothing.
					default:
						break;
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};

	/**
	 * Message codes for handler. They are compile-time constants, so using them above their
	 * declaration is allowed.
	 */
	protected static final int REPLY_SUCCESS = 3;
	protected static final int NO_LIST = 2;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;

	Runnable Runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String path = "https://www.jobportal.example/api/app/index.php"
						+ "?m=job&c=zixun&a=submit_zixun";

				HttpPost httpPost = new HttpPost(path);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				SharedPreferences preferences = getSharedPreferences(
						"loginstate", MODE_PRIVATE);
				String emailName = preferences.getString("uid", "");

				// Credentials and the safekey come from the loginstate preferences written at
				// login. A missing entry is sent as an empty string.
				pairs.add(new BasicNameValuePair("limit", "100000"));
				String safekey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				pairs.add(new BasicNameValuePair("safekey", safekey));

				String desname = preferences.getString("desname", "");
				pairs.add(new BasicNameValuePair("desname", desname));
				String username = preferences.getString("username", "");
				pairs.add(new BasicNameValuePair("username", username));
				String desword = preferences.getString("desword", "");
				pairs.add(new BasicNameValuePair("desword", desword));

				pairs.add(new BasicNameValuePair("username", emailName));
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity h = httpResponse.getEntity();
					String MytargetStation = EntityUtils.toString(h);
					JSONObject json = new JSONObject(MytargetStation);
					// A reply without a list array throws and reports FAIL. An empty array reports
					// SUCCESS with no rows.
					JSONArray jsonArray = json.getJSONArray("list");
					int length = jsonArray.length();
					List<ConsultAttribute> newList = new ArrayList<ConsultAttribute>();

						for (int i = 0; i < length; i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							ConsultAttribute ca = new ConsultAttribute();

							// Each field is copied only if present, so an absent reply key leaves
							// that item's reply unset, and onItemClick then offers the reply
							// dialog.
							if (obj.has("job_name")) {

								String job_name = obj.getString("job_name");
								ca.setJob_name(job_name);
							}

							if (obj.has("username")) {

								String username1 = obj.getString("username");
								ca.setUsername(username1);

							}
							if (obj.has("content")) {

								String content = obj.getString("content");
								ca.setContent(content);

							}
							if (obj.has("reply")) {

								String reply = obj.getString("reply");
								ca.setReply(reply);

							}
							if (obj.has("id")) {

								String id = obj.getString("id");
								ca.setId(id);
							}
							if (obj.has("datetime")) {

								String id = obj.getString("datetime");
								ca.setDatetime(id);
							}
							newList.add(ca);
						}
						// obtainMessage attaches newList as msg.obj for the handler to copy into
						// caList.
						handler.obtainMessage(SUCCESS, newList).sendToTarget();
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Sends the text typed in the reply dialog for the consultation chosen in onItemClick. The
	 * server's answer is reduced to the integer error field.
	 */
	Runnable replayRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String path = "https://www.jobportal.example/api/app/index.php"
						+ "?m=job&c=reply_zixun";

				HttpPost httpPost = new HttpPost(path);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				SharedPreferences preferences = getSharedPreferences(
						"loginstate", MODE_PRIVATE);
				String uid = preferences.getString("uid", "");

				pairs.add(new BasicNameValuePair("limit", "100000"));
				String safekey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				pairs.add(new BasicNameValuePair("safekey", safekey));

				String desname = preferences.getString("desname", "");
				pairs.add(new BasicNameValuePair("desname", desname));
				String username = preferences.getString("username", "");
				pairs.add(new BasicNameValuePair("username", username));
				String desword = preferences.getString("desword", "");
				pairs.add(new BasicNameValuePair("desword", desword));

				pairs.add(new BasicNameValuePair("uid", uid));
				// Uses the id stored by the latest onItemClick, so a reply always targets the item
				// whose dialog is open.
				pairs.add(new BasicNameValuePair("id", id));

				// The text is read from the dialog's view when the thread runs, trimmed of
				// surrounding whitespace.
				String content = contentTextView.getText().toString().trim();
				pairs.add(new BasicNameValuePair("content", content));

				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity h = httpResponse.getEntity();
					String MytargetStation = EntityUtils.toString(h);

					JSONObject json = new JSONObject(MytargetStation);
					// optInt gives 0 when error is missing or not numeric.
					error = json.optInt("error");

					handler.sendEmptyMessage(REPLY_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	private void findView() {
		backButton = (Button) findViewById(R.id.back);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.sundry_listview);
	}

	private void setValue() {
		titleTextView.setText("求职咨询列表");
	}

	private void setClick() {
		backButton.setOnClickListener(instance);
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// The sure and cancel buttons live in the reply dialog and are registered in
			// creatDialog, so these cases fire only while a dialog exists.
			case R.id.sure:
				new Thread(replayRunnable).start();
				break;
			case R.id.cancel:
				dialog.cancel();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {

			// Stores the tapped item's id for replayRunnable before deciding what to open.
			this.id = caList.get(position).getId();
			String reply = caList.get(position).getReply();
			// A null or empty reply means the item is unanswered, so the reply dialog opens.
			// Otherwise the question and its reply are shown in ConsultContent.
			if (reply == null || reply.equals("")) {
				creatDialog();
			} else {
				Intent intent = new Intent(instance, ConsultContent.class);
				intent.putExtra("content", caList.get(position).getContent());
				intent.putExtra("reply", reply);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void creatDialog() {

		try {
			// A fresh dialog is built on each tap, and the dialog and contentTextView fields are
			// replaced, so cancel and the reply text always refer to the latest dialog.
			dialog = new Dialog(instance, R.style.ResumeDialog);
			View view = View.inflate(instance, R.layout.replay, null);

			contentTextView = (TextView) view.findViewById(R.id.replay_content);

			sureButton = (Button) view.findViewById(R.id.sure);
			cancelButton = (Button) view.findViewById(R.id.cancel);
			sureButton.setOnClickListener(instance);
			cancelButton.setOnClickListener(instance);
			dialog.setContentView(view);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
