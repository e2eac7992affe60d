/*
 * Shows a company's basic-profile form, fills it from the server and sends edits back. onCreate
 * shows a progress dialog and starts runnable (request 704) on a background thread. That thread
 * fills ca and posts SUCCESS, NOUSER or FAIL to handler, which calls setValue on the main thread.
 * Industry, nature, scale and location are chosen on other screens, and onRestart reads the chosen
 * names back from the "job" and "city" SharedPreferences files. saveRunnable (request 705) stores
 * the reply status in error for handler, which on status 1 clears both preference files and closes
 * the screen.
 */
package com.belrevik.npwjob.centercom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.cityinfo.Province;
import com.belrevik.npwjob.comscale.comscale;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findcompany.CompanyAttribute;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.Common;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DatePickUtil;
import com.belrevik.npwjob.util.PhpToApp;

/**
 * 企业中心-基本信息修改
 */
public class ComBasicInfo extends BaseActivity implements View.OnClickListener {

	MyApplication app;

	/**
	 * Set in onCreate and used as the Context and click listener by the views, both threads and
	 * the handler.
	 */
	private static ComBasicInfo instance;
	private ImageView img_back; //返回按钮
	private TextView tvSelInfo; //选填信息
	private LinearLayout ll_sel_info; //选填信息
	
	private Button btn_save; //保存
	EditText et_comname;
	private LinearLayout ll_hy;
	private TextView tv_hy;
	private LinearLayout ll_pr;
	private TextView tv_pr;
	private LinearLayout ll_mun;
	private TextView tv_mun;
	private LinearLayout ll_city;
	private TextView tv_city;
	EditText et_address;
	EditText et_linkman;
	EditText et_linkstyle;
	EditText et_linkmial;
	EditText et_content;
	EditText et_linkjob; //联系人职位
	private LinearLayout ll_sdate; //成立日期
	TextView tv_sdate;
	EditText et_money;
	EditText et_linkqq;
	
	/**
	 * Loaded profile, null until the load thread succeeds; setValue, the date picker and the
	 * save's province fallback all read it.
	 */
	CompanyAttribute ca;
	/**
	 * Message codes that the background threads post to handler, which switches on msg.what.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOUSER = 2;
	protected static final int SAVE_SUCCESS = 3;

	/**
	 * Converts between ids and display names: query(id, table) gives the label shown in setValue,
	 * and queryId(label, table) turns it back into an id when saving. Closed in onDestroy.
	 */
	private DBManager manager;

	private CustomProgressDialog pro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_basic_info);
		try {
		instance = this;
		app = (MyApplication) getApplication();
		manager = new DBManager(instance);
		
		// The dialog is shown before the load starts, and the FAIL, SUCCESS and NOUSER branches of
		// handler cancel it.
		pro = CustomProgressDialog.createDialog(instance); 
		pro.setMessage("载入中，请稍后").show();
		// Starting the thread before initView still works, because handler messages are handled on
		// the main thread only after onCreate returns, so the views exist by then.
		new Thread(runnable).start();
		
		initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(instance);
		
		et_comname = (EditText) findViewById(R.id.et_comname);
		ll_hy = (LinearLayout) findViewById(R.id.layout_hy);
		ll_hy.setOnClickListener(instance);
		tv_hy = (TextView) findViewById(R.id.tv_hy);
		ll_pr = (LinearLayout) findViewById(R.id.layout_pr);
		ll_pr.setOnClickListener(instance);
		tv_pr = (TextView) findViewById(R.id.tv_pr);
		ll_mun = (LinearLayout) findViewById(R.id.layout_mun);
		ll_mun.setOnClickListener(instance);
		tv_mun = (TextView) findViewById(R.id.tv_mun);
		ll_city = (LinearLayout) findViewById(R.id.layout_city);
		ll_city.setOnClickListener(instance);
		tv_city = (TextView) findViewById(R.id.tv_city);
		et_address = (EditText) findViewById(R.id.et_address);
		et_linkman = (EditText) findViewById(R.id.et_linkman);
		et_linkstyle = (EditText) findViewById(R.id.et_linkstyle);
		et_linkmial = (EditText) findViewById(R.id.et_email);
		et_content = (EditText) findViewById(R.id.et_content);
		
		tvSelInfo = (TextView) findViewById(R.id.sel_info);
		tvSelInfo.setOnClickListener(instance);
		ll_sel_info = (LinearLayout) findViewById(R.id.ll_sel_info);
		et_linkjob = (EditText) findViewById(R.id.et_linkjob);
		ll_sdate = (LinearLayout) findViewById(R.id.layout_sdate);
		ll_sdate.setOnClickListener(instance);
		tv_sdate = (TextView) findViewById(R.id.tv_sdate);
		et_money = (EditText) findViewById(R.id.et_money);
		et_linkqq = (EditText) findViewById(R.id.et_linkqq);
		
	}

	// 加载企业基本信息
	Runnable runnable=new Runnable() {

		@Override
		public void run() {

			try {
				String code = "704";

				int usertype = Common.getInstance().getUserType(instance);
				String uid = Common.getInstance().getUserUid(instance);
				
				// The request is built entirely from path segments: domain +
				// "app_type/704/uid/<uid>/usertype/<n>/md5/<md5>/m/<version>".
				String url = app.domain +"app_type/"+ code +"/uid/"+ uid
						+"/usertype/"+ usertype +"/md5/"+ app.md5+"/m/"+ app.mVersion;
				
				String result = null;
				String json = PhpToApp.getRespond(url);

				JSONObject jObject = new JSONObject(json);
				result = jObject.getString("status");

				// Status "1" fills ca, and "-1" means the user is unknown. Any other status, or
				// any exception such as a network error or a missing JSON key, reports FAIL.
				if (result.equals("1")) {
					
					// The "company" value is read as a string and parsed again. Every key read
					// below must be present, or getString throws and the load reports FAIL.
					String userinfo =jObject.getString("company"); 
					JSONObject jObject_user = new JSONObject(userinfo);
					
					ca = new CompanyAttribute();
					ca.setName(jObject_user.getString("comname"));
					ca.setHy(jObject_user.getString("hy"));
					ca.setPr(jObject_user.getString("pr"));
					ca.setMun(jObject_user.getString("mun"));
					ca.setProvinceid(jObject_user.getString("provinceid"));
					ca.setCityid(jObject_user.getString("cityid"));
					ca.setAddress(jObject_user.getString("address"));
					ca.setLinkman(jObject_user.getString("linkman"));
					ca.setLinktel(jObject_user.getString("linktel"));
					ca.setLinkphone(jObject_user.getString("linkphone"));
					ca.setLinkmail(jObject_user.getString("linkmail"));
					ca.setContent(jObject_user.getString("content"));
					
					ca.setLinkjob(jObject_user.getString("linkjob"));
					ca.setSdate(jObject_user.getString("sdate"));
					ca.setMoney(jObject_user.getString("money"));
					ca.setLinkqq(jObject_user.getString("linkqq"));
					
					// Posting to handler moves the form update onto the main thread.
					handler.sendEmptyMessage(SUCCESS);
				} else if(result.equals("-1")) {
					handler.sendEmptyMessage(NOUSER);
				} else {
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	/**
	 * 设置值
	 */
	protected void setValue() {
		et_comname.setText(ca.getName());
		tv_hy.setText(manager.query(ca.getHy(), "industry"));
		// Nature (pr) and scale (mun) are both looked up in the "comscale" table.
		tv_pr.setText(manager.query(ca.getPr(), "comscale"));
		tv_mun.setText(manager.query(ca.getMun(), "comscale"));
		// The province and city labels are joined with no separator.
		tv_city.setText(manager.query(ca.getProvinceid(), "city")
				+ manager.query(ca.getCityid(), "city"));
		et_address.setText(ca.getAddress());
		et_linkman.setText(ca.getLinkman());
		// The landline linktel is shown, and linkphone is used only when linktel is the empty
		// string.
		String linkphone = (ca.getLinktel().equals("") ? ca.getLinkphone() : ca.getLinktel());
		et_linkstyle.setText(linkphone);
		et_linkmial.setText(ca.getLinkmail());
		et_content.setText(ca.getContent());
		
		et_linkjob.setText(ca.getLinkjob());
		tv_sdate.setText(ca.getSdate()); //成立时间
		et_money.setText(ca.getMoney());
		et_linkqq.setText(ca.getLinkqq());
	}

	@Override
	public void onClick(View v) {
		try {
			// Built on every click but used only by the pr and mun cases. Both open the same
			// comscale screen, and the extras tell it which keys and title to use.
			Intent intent = new Intent(instance, comscale.class);
			switch (v.getId()) {
			case R.id.back: //返回
				finish();

				break;
			case R.id.btn_save: //保存
				new Thread(saveRunnable).start();

				break;

			case R.id.layout_hy: //企业行业
				startActivity(new Intent(instance, Industry.class));

				break;
			case R.id.layout_pr: //企业性质
				intent.putExtra("key", "job_pr");
				intent.putExtra("keyid", "job_prid");
				intent.putExtra("sp", "pr");
				intent.putExtra("spid", "prid");
				intent.putExtra("title", "企业性质");

				startActivity(intent);

				break;
			case R.id.layout_mun: //企业规模
				intent.putExtra("key", "job_mun");
				intent.putExtra("keyid", "job_munid");
				intent.putExtra("sp", "comscale");
				intent.putExtra("spid", "comscaleid");
				intent.putExtra("title", "企业规模");

				startActivity(intent);

				break;
			case R.id.layout_city: //所在地
				// The "city" file is emptied before the province picker opens, so onRestart and
				// the save only see a choice made in this visit.
				SharedPreferences citySp = getSharedPreferences("city", MODE_PRIVATE);
				citySp.edit().clear().commit();

				startActivity(new Intent(instance, Province.class));

				break;
			case R.id.sel_info:	//选填信息 
				// The label text itself holds the expanded or collapsed state. If it matches
				// neither string, the click does nothing.
				if (tvSelInfo.getText().toString().equals("选填信息 - 展开 ↓")) {
					tvSelInfo.setText("选填信息 - 收起 ↑");
					ll_sel_info.setVisibility(View.VISIBLE);
				} else if (tvSelInfo.getText().toString().equals("选填信息 - 收起 ↑")) {
					tvSelInfo.setText("选填信息 - 展开 ↓");
					ll_sel_info.setVisibility(View.GONE);
				}
				break;
			case R.id.layout_sdate:
				// The picker starts from the loaded date and writes the result into tv_sdate. If
				// the load has not finished, ca is null and the exception is caught below.
				DatePickUtil dateTimePicKDialog=new DatePickUtil(this, ca.getSdate());
				dateTimePicKDialog.dateTimePickerDialog(tv_sdate);
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 保存企业基本信息
	Runnable saveRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				// Request 705 saves the profile.
				String code = "705";

				int usertype = Common.getInstance().getUserType(instance); 
		 		String uid = Common.getInstance().getUserUid(instance);

				String comname = et_comname.getText().toString(); //企业名称
				// The labels on screen are turned back into ids using the same tables setValue
				// used.
				String hy = manager.queryId(tv_hy.getText().toString(), "industry"); //行业
				String pr = manager.queryId(tv_pr.getText().toString(), "comscale"); //企业性质
				String mun = manager.queryId(tv_mun.getText().toString(), "comscale"); //企业规模
				
				//所在地
				SharedPreferences province = getSharedPreferences("city", MODE_PRIVATE);
				String provinceS = province.getString("provinceid", "0");
				String cityS = province.getString("cityid", "0");
				// "0" is the default when no province was picked, and then the province id loaded
				// from the server is sent instead.
				String provinceid = provinceS.equals("0") || provinceS == null ? ca.getProvinceid() : provinceS;
				String cityid ="";
				// A stored value starting with "0," is sent as is. Otherwise a city equal to the
				// province id becomes "0,0,0". For example, with nothing picked both ids default
				// to "0", so cityid becomes "0,0,0".
				if (cityS.startsWith("0,")) {
					cityid = cityS;
				} else {
					cityid = provinceS.equals(cityS) ? "0,0,0" : cityS;
				}
				
				String address =et_address.getText().toString(); //详细地址
				String linkman =et_linkman.getText().toString(); //联系人
				String linkphone = et_linkstyle.getText().toString(); //联系方式
				String linkmail =et_linkmial.getText().toString(); //电子邮箱
				String content = et_content.getText().toString(); //主题内容
				/**
				 * 选填信息
				 */
				String linkjob = et_linkjob.getText().toString(); //联系人职位
				String sdate = tv_sdate.getText().toString(); //成立日期
				String money = et_money.getText().toString();
				String qq = et_linkqq.getText().toString(); //qq
				
				// Only these seven free-text fields go through getPhpEncode before being put into
				// the path; sdate, money and qq are sent as typed.
				linkman = Common.getInstance().getPhpEncode(linkman);
				content = Common.getInstance().getPhpEncode(content);
				linkjob = Common.getInstance().getPhpEncode(linkjob);
				comname = Common.getInstance().getPhpEncode(comname);
				address = Common.getInstance().getPhpEncode(address);
				linkphone = Common.getInstance().getPhpEncode(linkphone);
				linkmail = Common.getInstance().getPhpEncode(linkmail);
				
				String requestParams = "";
				requestParams = "/comname/"+ comname +"/hy/"+ hy +"/pr/"+ pr +"/mun/"+ mun
						+"/provinceid/"+provinceid+"/cityid/"+cityid;

				requestParams += "/linkman/"+linkman+"/linkphone/"+ linkphone
						+"/linkmail/"+ linkmail +"/content/"+ content;
				
				// Province and city ids are sent a second time as provincefrom and cityfrom.
				requestParams += "/provincefrom/"+ provinceid+"/cityfrom/"+ cityid;
				requestParams += "/linkjob/"+linkjob+"/sdate/"+ sdate
						+"/money/"+ money +"/linkqq/"+ qq+"/address/"+ address;
				
				String url = app.domain+"app_type/"+code+"/uid/"+uid
						+"/usertype/"+usertype+requestParams+"/md5/"+app.md5
						+"/m/"+ app.mVersion;

				String result = null;
				String json = PhpToApp.getRespond(url);

				JSONObject jObject = new JSONObject(json);
				result = jObject.getString("status");

				// The status is kept in error for handler to read. A status that is not a number
				// throws and is reported as FAIL.
				error = Integer.parseInt(result);

				// SAVE_SUCCESS is sent for any numeric status, and handler decides the outcome
				// from error.
				handler.sendEmptyMessage(SAVE_SUCCESS);

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};
	
	/**
	 * Written by the save thread before it posts SAVE_SUCCESS, and read by handler when that
	 * message arrives.
	 */
	int error;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					// Cancelled only if still showing, because FAIL can also come from a save,
					// when the dialog may already be closed.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					setValue(); //设置值

					if (pro.isShowing()) {
						pro.cancel();
					}

					break;
				case NOUSER:
					Toast.makeText(instance, "没有此用户", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SAVE_SUCCESS:
					// Status 1 means saved, 2 means the save failed and 3 means fields are
					// missing. Any other value shows nothing and leaves the screen open.
					switch (error) {
					case 1:
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show();
						
						// Both choice files are emptied on success, so earlier picks do not show
						// up the next time a picker or this form reads them.
						SharedPreferences sp = getSharedPreferences("job", MODE_PRIVATE);
						sp.edit().clear().commit();
						
						SharedPreferences citySp = getSharedPreferences("city", MODE_PRIVATE);
						citySp.edit().clear().commit();
						
						finish();
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_SHORT).show();
						break;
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
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();

		try {
			SharedPreferences sp = getSharedPreferences("job", MODE_PRIVATE);

			String hy = sp.getString("industry", "");
			if (!hy.equals("") && hy != null) {
				tv_hy.setText(hy);
			}

			String pr = sp.getString("pr", "");
			if (!pr.equals("") && pr != null) {
				tv_pr.setText(pr);
			}

			String mun = sp.getString("comscale", "");
			if (!mun.equals("") && mun != null) {
				tv_mun.setText(mun);
			}
			
			//所在地
			SharedPreferences citySp = getSharedPreferences("city", MODE_PRIVATE);
			
			String province = citySp.getString("province", "");
			String city = citySp.getString("city", "");
			
			if (!province.equals("") && province != null && !city.equals("") && city != null) {
				// When province and city are the same name it is shown once instead of twice.
				if (province.equals(city)) {
					tv_city.setText(city);
				} else {
					tv_city.setText(province + city);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Releases the database helper opened in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
