/*
 * Displays one resume's photo, name, default flag, hit count and update date, with a grid of six
 * actions. The activity supplies display strings and id through the setters before the fragment is
 * attached, and onCreateView inflates the layout and calls setValue. Refresh, set-default, modify
 * and delete first fetch the resume list on a background thread and show a dialog to pick a
 * resume; the pick then triggers the request chosen by the static ExcuteMode. Preview and purpose
 * open their screens directly with this page's id. Background threads report to handler through
 * Message.what codes and pass the server's error value in the shared error field.
 */
package com.belrevik.npwjob.resume;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.createresume.Modification;
import com.belrevik.npwjob.createresume.Purpose;
import com.belrevik.npwjob.job.ResumeSelectAdapter;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.AppConfig;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历详情
 */
public class ResumeFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ImageView resume_Photo;
	private TextView resume_name;
	private TextView isDef_resume;
	private TextView hits_resume;
	private TextView update_resume;
	private GridView gv_resume_manager;
	/**
	 * These are static, so all ResumeFragment pages share them; onCreateView overwrites instance,
	 * inflaterMain and containerMain with the most recently created page, and the selection dialog
	 * and its listeners use those values.
	 */
	private static ResumeFragment instance;
	private static LayoutInflater inflaterMain;
	private static ViewGroup containerMain;
	private static Dialog resumeDialog;
	private Button cancelButton;// 取消按钮
	/**
	 * SUCCESS, FAIL, DELETESUCCESS, REFRESH_SUCCESS and GET_RESUME_SUCCESS are sent to handler;
	 * DELETE, MODIFY, REFRESH and DEFAULT are values of ExcuteMode.
	 */
	protected static final int SUCCESS = 1; // 请求成功
	protected static final int FAIL = 0; // 请求错误
	protected static final int DELETESUCCESS = 2; // 删除成功
	protected static final int REFRESH_SUCCESS = 3; // 刷新成功
	protected static final int GET_RESUME_SUCCESS = 5; // 获取简历成功
	protected static final int ENSHRINE_SUCCESS = 6; // 关注成功
	protected static final int NO_RESUME=7;//没有简历
	protected static final int DELETE = 8;//删除
	protected static final int MODIFY = 9;//编辑
	protected static final int REFRESH = 10;//刷新
	protected static final int DEFAULT=11;//是否默认

	/**
	 * Static list filled by resumeRunnable with only id, name and def_job and shown in the
	 * selection dialog; onItemClick reads the chosen row by position, so the list must stay
	 * unchanged while the dialog is open.
	 */
	static List<ResumeListInfo> resumeList = new ArrayList<ResumeListInfo>();

	private String photoString;
	private String nameString;
	private String updateTimeString;
	private String isDefReString;
	private String hitsString;
	/**
	 * id and nameString start as this page's resume and are overwritten by onItemClick with the
	 * resume picked in the dialog; the network runnables send whatever id holds when they run.
	 */
	String id;
	/**
	 * Written by the background runnables from the response's error field and read by handler
	 * after the message arrives.
	 */
	int error;

	/**
	 * Static, so the action chosen on one page decides what the next dialog pick does on any page;
	 * starts as MODIFY.
	 */
	private static int ExcuteMode = MODIFY;// 操作方式，刷新，删除，编辑 
	
	MyApplication app;
	
	
	/**
	 * imgs and title are parallel arrays indexed by grid position, and onItemClick's cases 0 to 5
	 * follow this order.
	 */
	private int[] imgs = { R.drawable.refresh_resume, R.drawable.def_resume,
			R.drawable.copy_resume, R.drawable.preview_resume,
			R.drawable.public_resume, R.drawable.delete_resume };

	private String[] title = { "刷新简历","设为默认简历", "修改简历", "预览简历", "意向修改", "删除简历" };
	/**
	 * Set from the picked resume's def_job in onItemClick.
	 */
	static boolean IsDefaults = true;//默认修改标示
	

	public void setId(String id) {
		this.id = id;
	}

	public void setPhotoString(String photoString) {
		this.photoString = photoString;
	}

	public void setnameString(String nameString) {
		this.nameString = nameString;
	}

	public void setUpdateTimeString(String updateTimeString) {
		this.updateTimeString = updateTimeString;
	}

	public void setIsDefReString(String isDefReString) {
		this.isDefReString = isDefReString;
	}

	public void setHitsString(String hitsString) {
		this.hitsString = hitsString;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getActivity().getApplication();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		View view = null;
		try {
			// Saved so selectResumeDialog can inflate its layout later, outside this callback.
			inflaterMain = inflater;
			containerMain = container;
			view = inflaterMain.inflate(R.layout.resume_fragment,
					containerMain, false);
			findView(view);
			// setValue reads the fields given through the setters, so those must be called before
			// the view is created; if inflation throws, null is returned.
			setValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private void findView(View view) {

		try {
			resume_Photo = (ImageView) view.findViewById(R.id.resume_photo);
			resume_name = (TextView) view.findViewById(R.id.resume_name);
			isDef_resume = (TextView) view.findViewById(R.id.isDef_resume);
			hits_resume = (TextView) view.findViewById(R.id.hits_resume);
			update_resume = (TextView) view.findViewById(R.id.update_resume);

			gv_resume_manager = (GridView) view
					.findViewById(R.id.gv_resume_manager);
			gv_resume_manager.setNumColumns(3);
			gv_resume_manager.setAdapter(new ResumeGridviewAdapter(
					getActivity(), imgs, title));
			// Grid taps and dialog list taps both arrive in this fragment's onItemClick.
			gv_resume_manager.setOnItemClickListener(this);
			// Color 0 is fully transparent, so tapping a grid cell shows no selector highlight.
			gv_resume_manager.setSelector(new ColorDrawable(0));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stored strings into the views; runs on creation and again after a successful
	 * refresh or set-default.
	 */
	private void setValue() {
		try {
			resume_name.setText(nameString);
			hits_resume.setText(hitsString);
			isDef_resume.setText(isDefReString);
			// updateTimeString holds seconds since the epoch: times 1000 gives milliseconds, and
			// java.sql.Date prints yyyy-mm-dd. Example: "86400" becomes 86400000 ms, shown as
			// 1970-01-02 in a UTC time zone. An empty string leaves the field untouched; a
			// non-numeric value throws NumberFormatException, caught below, and the photo step is
			// not reached.
			if (!updateTimeString.equals("")) {
				update_resume.setText(new java.sql.Date(Long
						.valueOf(updateTimeString).longValue() * 1000)
						.toString());
			}

			// A null or empty path shows the bundled placeholder; otherwise the relative path is
			// appended to the site's base and loaded by the shared ImageLoader.
			if (photoString == null || photoString.equals("")) {
				resume_Photo.setImageResource(R.drawable.photo);
			} else {
				ImageLoader.getInstance().displayImage("http://www.jobsite.example/"+photoString,
						resume_Photo);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 简历操作弹出框
	private void selectResumeDialog() {
		// Builds a fresh dialog each time and keeps it in the static resumeDialog, which
		// onItemClick checks to tell a dialog pick from a grid tap and handler cancels after
		// success.
		try {
			View view = inflaterMain.inflate(R.layout.resume_select,
					containerMain, false);
			resumeDialog = new Dialog(getActivity(), R.style.ResumeDialog);
			ListView listView = (ListView) view
					.findViewById(R.id.resume_select_listview);
			cancelButton = (Button) view.findViewById(R.id.cancel);
			// The cancel button and the list report to instance, the most recently created page,
			// so its onClick and onItemClick handle them.
			cancelButton.setOnClickListener(instance);

			listView.setAdapter(new ResumeSelectAdapter(resumeList,
					getActivity()));
			listView.setOnItemClickListener(instance);
			resumeDialog.setContentView(view, new LinearLayout.LayoutParams(
					-21, -2));
			resumeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Only the dialog's cancel button is handled; other views reaching here do nothing.
			case R.id.cancel:
				resumeDialog.cancel();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		try {
			// While the selection dialog is showing, position indexes resumeList; otherwise it
			// indexes the action grid.
			if (resumeDialog != null && resumeDialog.isShowing()) {
				
				// The picked resume replaces this page's id and name, so later actions from this
				// page also target it.
				id = resumeList.get(position).getId();
				nameString = resumeList.get(position).getName();
				IsDefaults = "1".equals(resumeList.get(position).getDef_job());
				switch (ExcuteMode) {
				case MODIFY:
					Intent resumeIntent = new Intent(getActivity(),
							Modification.class);
					resumeIntent.putExtra("title", nameString);
					resumeIntent.putExtra("id", id);
					startActivity(resumeIntent);
					// MODIFY closes the dialog at once; REFRESH and DEFAULT leave it open until
					// handler receives error 1.
					resumeDialog.cancel();
					break;
				case DELETE:
					// Delete asks for confirmation in a second dialog, and only its neutral button
					// starts delRunnable.
					new AlertDialog.Builder(getActivity())
							.setTitle("是否删除")
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									})
							.setNeutralButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int i) {
											new Thread(delRunnable).start();
											dialog.cancel();
										}
									}).show();
					break;

				case REFRESH:// 刷新简历
					new Thread(refreshRunnable).start();
					break;
				case DEFAULT://是否默认
					new Thread(defRunnable).start();
					break;
				default:
					break;
				}
			} else {
				// Positions 0, 1, 2 and 5 only store the pending action and fetch the list; the
				// action runs after the user picks from the dialog that GET_RESUME_SUCCESS opens.
				switch (position) {
				case 0:
					ExcuteMode = REFRESH;
					new Thread(resumeRunnable).start();
					break;
					
				case 1:
					ExcuteMode=DEFAULT;
					new Thread(resumeRunnable).start();
					break;
				case 2:
					ExcuteMode = MODIFY;
					new Thread(resumeRunnable).start();
					break;
				// Preview and purpose use this page's id and nameString directly, without the
				// selection dialog.
				case 3:// 预览简历
					Intent intent = new Intent(getActivity(),
							PreviewResume.class);
					intent.putExtra("title", nameString);
					intent.putExtra("id", id);
					startActivity(intent);
					break;
				case 4:// 意向修改
					Intent intentPurpose = new Intent(getActivity(), Purpose.class);
					intentPurpose.putExtra("title", "工作意向");
					intentPurpose.putExtra("purpose",nameString);
					intentPurpose.putExtra("id", id);
					startActivity(intentPurpose);
					break;
				case 5:
					ExcuteMode=DELETE;
					new Thread(resumeRunnable).start();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the main thread and turns background results into toasts and dialog changes; SUCCESS
	 * comes from defRunnable and REFRESH_SUCCESS from refreshRunnable, and both branch on error.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					switch (error) {// 请求成功返回的error值 1成功；2失败；3信息未完善
					case 1:
						// Only error 1 closes the dialog and calls setValue; 2 and 3 keep it open
						// for another pick, and other values show nothing.
						resumeDialog.cancel();// 关闭dialog
						Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
						setValue();
						break;
					case 2:
						Toast.makeText(getActivity(), "失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(getActivity(), "请将信息填写完整", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				case FAIL:
					Toast.makeText(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
				case DELETESUCCESS:// 删除成功
					// This branch finishes the host activity whatever error value the server
					// returned.
					if (resumeDialog != null && resumeDialog.isShowing()) {
						resumeDialog.cancel();
					}
					getActivity().finish();
					break;
				case REFRESH_SUCCESS:// 刷新成功
					switch (error) {// 请求成功返回的error值 1刷新成功；2刷新失败；3信息未完善
					case 1:
						resumeDialog.cancel();// 关闭dialog
						Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
						setValue();
						break;
					case 2:
						Toast.makeText(getActivity(), "失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(getActivity(), "请将信息填写完整", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				
				case GET_RESUME_SUCCESS:// 获取简历成功，弹出简历选择框
					selectResumeDialog();
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};
	// 刷新简历
	Runnable refreshRunnable = new Runnable() {

		public void run() {
			String mUrl;
			try {
				HttpClient mHttpClient = app.getHttpClient();
				// This call puts its controller in the query string directly, while the other
				// calls append an AppConfig constant.
				mUrl = "https://www.jobsite.example/api/app/index.php" + "?c=refresh_resume";
				HttpPost mPost = new HttpPost(mUrl);
				SharedPreferences settings = getActivity().getSharedPreferences(
						"loginstate", 0);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				System.err.println(id);
				// id is read when the thread runs, so it holds the resume picked in the dialog.
				params.add(new BasicNameValuePair("id", id));
				// safekey and the three loginstate values are the same fields sent by every
				// request in this class; missing preferences go as empty strings.
				String secretString = DES2.encode("YOUR_KEY",
						"YOUR_KEY");
				params.add(new BasicNameValuePair("safekey",
						secretString));// 安全验证字符串

				String desname = settings
						.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));

				String username = settings
						.getString("username", "");
				params.add(new BasicNameValuePair("username", username));

				String desword = settings.getString("desword",
						"");
				params.add(new BasicNameValuePair("desword", desword));

				mPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = mHttpClient.execute(mPost);
				if (response.getStatusLine().getStatusCode() == 200) { // 表示请求和响应成功
					HttpEntity entity = response.getEntity();
					String info = EntityUtils.toString(entity); // 将HttpEntity转换成String
					JSONObject json = new JSONObject(info); // 再将String转换成JSONObject
					// optInt gives 0 when error is missing, which matches none of handler's cases,
					// so no toast appears.
					error = json.optInt("error");
					handler.sendEmptyMessage(REFRESH_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	

	// 默认简历
	Runnable defRunnable = new Runnable() {
		public void run() {
			try {
				HttpClient mHttpClient = app.getHttpClient();
				// Same request shape as refreshRunnable, sent to the DEF_RESUME endpoint and
				// reported as SUCCESS.
				String mUrl = "https://www.jobsite.example/api/app/index.php" + AppConfig.DEF_RESUME;
				HttpPost mPost = new HttpPost(mUrl);

				SharedPreferences settings = getActivity().getSharedPreferences(
						"loginstate", 0);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", id));
				String secretString = DES2.encode("YOUR_KEY",
						"YOUR_KEY");
				params.add(new BasicNameValuePair("safekey",
						secretString));// 安全验证字符串

				String desname = settings
						.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));

				String username = settings
						.getString("username", "");
				params.add(new BasicNameValuePair("username", username));

				String desword = settings.getString("desword",
						"");
				params.add(new BasicNameValuePair("desword", desword));

				mPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = mHttpClient.execute(mPost);
				if (response.getStatusLine().getStatusCode() == 200) { // 表示请求和响应成功
					HttpEntity entity = response.getEntity();// 获得实体
					String info = EntityUtils.toString(entity); // 将HttpEntity转换成String
					JSONObject json = new JSONObject(info); // 再将String转换成JSONObject
					error = json.optInt("error");
					handler.sendEmptyMessage(SUCCESS);// 请求成功
				} else {
					handler.sendEmptyMessage(FAIL);// 请求失败
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);// 请求失败
				e.printStackTrace();
			}
		}
	};

	// 删除简历
	Runnable delRunnable = new Runnable() {
		public void run() {
			try {
				HttpClient mHttpClient = app.getHttpClient();
				// Started only from the delete confirmation dialog's neutral button.
				String mUrl = "https://www.jobsite.example/api/app/index.php" + AppConfig.DEL_RESUME;
				HttpPost mPost = new HttpPost(mUrl);

				SharedPreferences settings = getActivity().getSharedPreferences(
						"loginstate", 0);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", id));
				String secretString = DES2.encode("YOUR_KEY",
						"YOUR_KEY");
				params.add(new BasicNameValuePair("safekey",
						secretString));// 安全验证字符串

				String desname = settings
						.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));

				String username = settings
						.getString("username", "");
				params.add(new BasicNameValuePair("username", username));

				String desword = settings.getString("desword",
						"");
				params.add(new BasicNameValuePair("desword", desword));

				mPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = mHttpClient.execute(mPost);
				if (response.getStatusLine().getStatusCode() == 200) { // 表示请求和响应成功
					HttpEntity entity = response.getEntity();// 获得实体
					String info = EntityUtils.toString(entity); // 将HttpEntity转换成String
					JSONObject json = new JSONObject(info); // 再将String转换成JSONObject
					error = json.optInt("error");
					// Any 200 response becomes DELETESUCCESS.
					handler.sendEmptyMessage(DELETESUCCESS);// 请求成功
				} else {
					handler.sendEmptyMessage(FAIL);// 请求失败
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);// 请求失败
				e.printStackTrace();
			}
		}
	};

	// 获取简历列表
	Runnable resumeRunnable = new Runnable() {

		public void run() {
			try {
				HttpClient mHttpClient = app.getHttpClient();
				// Fetches the list for the selection dialog and keeps only id, name and def_job of
				// each entry.
				String mUrl = "https://www.jobsite.example/api/app/index.php" + AppConfig.RES_LIST; // 获取URL地址
				HttpPost mPost = new HttpPost(mUrl); // 创建Httppost对象
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				SharedPreferences settings = getActivity().getSharedPreferences(
						"loginstate", 0);

				String secretString = DES2.encode("YOUR_KEY",
						"YOUR_KEY");
				params.add(new BasicNameValuePair("safekey",
						secretString));// 安全验证字符串

				String desname = settings
						.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));

				String username = settings
						.getString("username", "");
				params.add(new BasicNameValuePair("username", username));

				String desword = settings.getString("desword",
						"");
				params.add(new BasicNameValuePair("desword", desword));

				mPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = mHttpClient.execute(mPost);
				if (response.getStatusLine().getStatusCode() == 200) { // 表示请求和响应成功
					HttpEntity entity = response.getEntity();// 获得实体
					String info = EntityUtils.toString(entity); // 将HttpEntity转换成String
					JSONObject json = new JSONObject(info); // 再将String转换成JSONObject
					JSONArray array = json.optJSONArray(AppConfig.LIST);
					// Cleared on the background thread only after a 200 response, so a failed
					// request keeps the previous list.
					resumeList.clear();
					// A missing array is allowed here: the list stays empty and an empty dialog
					// opens.
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							ResumeListInfo resumeListInfo = new ResumeListInfo();
							JSONObject obj = array.getJSONObject(i);
							resumeListInfo.setId(obj.optString(AppConfig.ROWID));
							resumeListInfo.setName(obj.optString(AppConfig.NAME));
							resumeListInfo.setDef_job(obj.optString(AppConfig.DEF_JOBS));
							resumeList.add(resumeListInfo);
						}
					}
					// Sent even for an empty list, and handler then opens the selection dialog.
					handler.sendEmptyMessage(GET_RESUME_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);// 请求失败
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);// 请求失败
				e.printStackTrace();
			}
		}
	};

}
