/*
 * Lists the logged-in user's feedback messages and lets them post new ones. onCreate shows a
 * progress dialog and starts `runnable` on a background thread. That runnable posts the
 * credentials with act "fankui" and op "index", parses the "items" object into FeedbackAttribute
 * records and sends one Message to `handler`. The handler runs on the main thread and refreshes
 * feedList, the adapter and the toasts. The feedback button opens a dialog whose submit starts
 * `feedRunnable` with op "add"; that runnable writes the server status into the shared `error`
 * field before the handler reads it. A successful post closes the dialog and reloads the list.
 */
package com.belrevik.npwjob.feedback;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.NetWorkTab;
import com.belrevik.npwjob.util.TransRequestURL;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Feedback extends BaseActivity implements View.OnClickListener{

	private static Feedback instance ;
	private ImageView img_back;
	private TextView tv_title ;
	private Button feedback ;// 意见反馈
	private ListView feedListView  ;
	MyApplication app ;
	private Dialog dialog  ;
	private Button submit ;
	private Button cancel ;
	EditText et_feedback ;
	/**
	 * Message.what codes that the two runnables send to handler.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NO_LIST = 2;
	protected static final int TICKING_SUCCESS = 3;
	protected static final int NO_NAME = 4;
	protected static final int NO_CONTENT = 5;
	/**
	 * Status code of the last submit, written on the feedRunnable thread before its message is
	 * sent and read by handler under TICKING_SUCCESS.
	 */
	int error  ;
	private CustomProgressDialog pro  ;
	/**
	 * The activity owns this list; the adapter is given this same list, and row clicks index into
	 * it.
	 */
	List<FeedbackAttribute> feedList = new ArrayList<FeedbackAttribute>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back) ;
		try {

		app = (MyApplication) getApplication();
		instance = this ;
		// The progress dialog is up before the load thread starts; the FAIL, SUCCESS and NO_LIST
		// branches cancel it.
		pro = CustomProgressDialog.createDialog(instance) ;
		pro.setMessage("载入中，请稍后").show() ;
		// Starting the thread before initView is fine, because the result reaches handler through
		// the main looper only after onCreate returns.
		new Thread(runnable).start();
		initView() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("意见反馈") ;
		feedback = (Button) findViewById(R.id.feedback);
		feedback.setOnClickListener(instance);
		feedListView = (ListView)findViewById(R.id.feedBackList);
		feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes feedList, which holds the same records the adapter shows.
				startActivity(new Intent(instance, FeedBackContent.class).putExtra("content", feedList.get(position).getContent()));
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					if(pro.isShowing()){
						pro.cancel() ;
					}
					break;

				case SUCCESS:
					// clear plus addAll replaces the contents in place, and a new adapter is then
					// built over the same list.
					feedList.clear() ;
					feedList.addAll((List<FeedbackAttribute>) msg.obj) ;
					feedListView.setAdapter(new FeedBackAdapter(feedList,instance));
					if(pro.isShowing()){
					pro.cancel() ;
					}
					break;
				case NO_LIST:
					Toast.makeText(instance, "暂无留言", Toast.LENGTH_SHORT).show();
					if(pro.isShowing()){
						pro.cancel() ;
					}
					break;
				case NO_CONTENT:
					Toast.makeText(instance, "亲，您想和我们说什么呢", Toast.LENGTH_SHORT).show();
					break;
				// This branch is sent only when the status is 1, so error is 1 here. The case has
				// no break of its own and falls into default, which only breaks.
				case TICKING_SUCCESS :
					switch (error) {
					case 1:
						Toast.makeText(instance, "发布成功", Toast.LENGTH_SHORT).show();
						dialog.cancel() ;
						// The reload runs without the progress dialog; SUCCESS checks isShowing
						// before cancelling, so this is harmless.
						new Thread(runnable).start();
						break;
					case 2 :
						Toast.makeText(instance, "发布失败", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// A freshly obtained message has what 0, which equals FAIL.
			Message msg = handler.obtainMessage();
			try {
				Map<String, String> parame = new HashMap<String, String>();
				parame.put("username", app.loginName);// 用户名 必传
			parame.put("password",app.password); //密码 必传
				parame.put("act", "fankui");// 参数值 必传
				parame.put("op", "index");// 参数值 必传
				parame.put("p", "1");// 参数值 必传
				parame.put("utype", app.logintype);// 参数值 必传
				parame.put("pageSize", "0");
				String result = TransRequestURL.getRequestResult(parame, NetWorkTab.COMPANYTIC) ;
				// StatusCode: 1 成功, 2 未登陆
				JSONObject object = new JSONObject(result);

				// items is read before StatusCode, so a reply without "items" throws JSONException
				// and is reported as FAIL even when the status is not 1.
				JSONObject items = object.getJSONObject("items");
				int statusCode = object.getInt("StatusCode");
				if (statusCode == 1) {
					List<FeedbackAttribute> newList = new ArrayList<FeedbackAttribute>();

					Iterator iterator = items.keys();




					while (iterator.hasNext()) {

						// Each value under items must be an object with all seven fields; one
						// missing field throws JSONException and the whole load reports FAIL.
						JSONObject temp = items.getJSONObject(iterator.next()
								+ "");// 数字标索引
						FeedbackAttribute feedback = new FeedbackAttribute();
						feedback.setUsername(temp.getString("username"));
						feedback.setId(temp.getString("id"));
						feedback.setCts(temp.getString("cts"));
						feedback.setName(temp.getString("name"));
						feedback.setCtime(temp.getString("ctime"));
						feedback.setStatus(temp.getString("status"));
						feedback.setContent(temp.getString("content"));
						newList.add(feedback);
					}
					msg.what = SUCCESS;
					msg.obj = newList;
				} else {
					// Any status other than 1 is shown as "no messages", not as an error.
					msg.what = NO_LIST;
				}

			} catch (UnsupportedEncodingException e) {
				msg.what = FAIL;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				msg.what = FAIL;

				e.printStackTrace();
			} catch (IOException e) {
				msg.what = FAIL;
				e.printStackTrace();
			} catch (JSONException e) {
				msg.what = FAIL;
				e.printStackTrace();
			}
			// Exactly one message is sent per run, so the main thread always gets a result and can
			// close the progress dialog.
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		try {

			switch (v.getId()) {
			case R.id.back:
				finish() ;
				break;
			case R.id.feedback :// 弹出对话框进行意见反馈
			{
				// Each tap builds a new dialog, so et_feedback, submit and cancel always refer to
				// the most recently opened one.
				dialog = new Dialog(instance,R.style.ResumeDialog) ;
				View layout = LayoutInflater.from(instance).inflate(R.layout.ticking, null) ;
				et_feedback = (EditText) layout.findViewById(R.id.feed_back_Content);
				submit = (Button) layout.findViewById(R.id.submit);
				submit.setOnClickListener(instance);
				cancel = (Button) layout.findViewById(R.id.cancel);
				cancel.setOnClickListener(instance);
				dialog.setContentView(layout);
				dialog.show() ;
				break ;
			}
			case R.id.cancel :
				// dialog is only set once the feedback button has been tapped, and cancel exists
				// only inside that dialog.
				dialog.cancel() ;
				break ;
			case R.id.submit :
				// Each tap starts its own post thread.
				new Thread(feedRunnable).start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace() ;
		}
	}

	Runnable feedRunnable = new Runnable() {

		@Override
		public void run() {
			// The catches below do not set what, so a network or parse failure leaves it at 0,
			// which is FAIL, and shows the network-error toast.
			Message msg = handler.obtainMessage();
			try {
				Map<String, String> parame = new HashMap<String, String>();
				parame.put("act", "fankui");// 参数值 必传
				parame.put("op", "add");// 参数值 必传
				// The text is trimmed, so input made only of spaces is sent as an empty string;
				// per the codes below, a server reply of 0 maps to NO_CONTENT.
				parame.put("content", et_feedback.getText().toString().trim());// 留言内容 必传
				parame.put("username", app.loginName);// 用户名 必传
				parame.put("password",app.password); //密码 必传
				parame.put("utype", app.logintype);// 参数值 必传
				/**
				 * 0 缺少参数 1成功 2失败
				 */
				String result = TransRequestURL.getRequestResult(parame, NetWorkTab.COMPANYTIC);
				JSONObject JSONmessage = new JSONObject(result);
				int id = JSONmessage.getInt("StatusCode");
				// Stored before sendMessage so the handler sees this run's code.
				error = id ;
				if (id == 1) {
					msg.what = TICKING_SUCCESS ;
				} else {
					// For example, status 0 gives NO_CONTENT and status 2 gives FAIL; only 1
					// reaches TICKING_SUCCESS.
					msg.what = id == 0 ? NO_CONTENT : FAIL;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	};
}
