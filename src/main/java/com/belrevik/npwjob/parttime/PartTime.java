/*
 * Shows a pageable list of part-time listings fetched by HTTP POST from the parts endpoint, with
 * area, type and billing-cycle filters chosen on other screens. Background threads run either
 * getRunnable, which does paged loads from geneItems and onRefresh, or the keyword runnable, which
 * does a filtered search from onResume and the search icon. Each parses the JSON "list" into
 * PartInfo objects, changes partList on the main thread through handler.post, then sends handler
 * SUCCESS, FAIL or NOLIST. The handler closes the progress dialog, attaches the adapter and turns
 * load-more on or off. Filter choices pass through the "part" and "city" preferences, and
 * onDestroy clears both.
 */
package com.belrevik.npwjob.parttime;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.cityinfo.CitySearch;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.PhpYunUtil;
import com.belrevik.npwjob.view.XListView;
import com.belrevik.npwjob.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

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

public class PartTime extends BaseActivity implements OnClickListener,
		OnItemClickListener, IXListViewListener {
	private ImageView back;
	private ImageView img_keywords;
	private ImageView img_personal;
	private XListView partListView;
	private TextView tv_partAddress;
	private TextView tv_partType;
	private TextView tv_partCycle;
	private Handler mHandler;
	private PartTimeAdapter mAdapter;
	/**
	 * Static reference to the running activity, used both as the Context and as the listener for
	 * every clickable view.
	 */
	private static PartTime instance;
	MyApplication app;
	/**
	 * Backing list shared with mAdapter; it is only changed inside Runnables posted to handler, so
	 * the adapter sees changes on the main thread.
	 */
	List<PartInfo> partList = new ArrayList<PartInfo>();
	private CustomProgressDialog pro;
	protected static final int SUCCESS = 1;// 成功
	private DBManager manager;
	EditText et_keywords;
	/**
	 * Page counter; geneItems pre-increments it, so the first load asks for page 1, and the NOLIST
	 * case uses start < 2 to tell an empty first page from the end of paging.
	 */
	private int start = 0;
	/**
	 * When false, the SUCCESS case scrolls down to the newly appended rows; every path except
	 * load-more sets it true.
	 */
	boolean isRefresh = true;
	/**
	 * Rows assumed per page: after appending page 2 to 10 rows, partList.size() - prarm = 20 - 10
	 * = 10 selects the first new row.
	 */
	int prarm = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part_time);
		try {
			instance = PartTime.this;
			app = (MyApplication)getApplication();
			// The dialog is shown before the first load and is cancelled by whichever of FAIL,
			// SUCCESS or NOLIST arrives first.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中， 请稍候").show();
			manager = new DBManager(instance);
			// The adapter wraps partList itself, so later clear/addAll plus notifyDataSetChanged
			// are enough to redraw.
			mAdapter = new PartTimeAdapter(partList, instance, manager);

			geneItems();
			initView();
			// mHandler only schedules the 2-second delayed work in onRefresh and onLoadMore;
			// network results go through handler instead.
			mHandler = new Handler();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);
		img_keywords = (ImageView) findViewById(R.id.img_keywords);
		img_keywords.setOnClickListener(instance);
		img_personal = (ImageView) findViewById(R.id.personal);
		img_personal.setOnClickListener(instance);
		tv_partAddress = (TextView) findViewById(R.id.part_address);
		tv_partAddress.setOnClickListener(instance);
		tv_partType = (TextView) findViewById(R.id.part_type);
		tv_partType.setOnClickListener(instance);
		tv_partCycle = (TextView) findViewById(R.id.part_cycle);
		tv_partCycle.setOnClickListener(instance);
		et_keywords = (EditText) findViewById(R.id.et_keywords);
		partListView = (XListView) findViewById(R.id.partlist);
		// Only the bottom load-more gesture is enabled here; the SUCCESS case later switches it
		// off when fewer than 10 rows are held.
		partListView.setPullLoadEnable(true); // 设置为true底下会有一个加载，表示有下拉加载
		partListView.setPullRefreshEnable(false);
		partListView.setXListViewListener(instance);
	}

	/**
	 * The loop body runs exactly once, so each call advances start by one and fetches that page
	 * with require 0; repeated onLoadMore calls ask for pages 2, 3 and so on.
	 */
	private void geneItems() {
		for (int i = 0; i != 1; ++i) {
			try {
				new Thread(getRunnable(0, ++start, false)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param require
	 *            刷新=1传关键字，否则传0
	 */
	private Runnable getRunnable(final int require, final int currPage,final boolean isLoad) {
		return new Runnable() {

			@Override
			public void run() {
				// 请求
				HttpClient client = app.getHttpClient();
				HttpPost post = new HttpPost("https://www.jobs-portal.example/api/app/index.php?m=public&c=parts");
				List<NameValuePair> paList = new ArrayList<NameValuePair>();
				// 加密
				String newPas = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				String typec = tv_partType.getText().toString();
				String billingc =  tv_partCycle.getText().toString();
				String Area = tv_partAddress.getText().toString();
				if (require == 0) {
					paList.add(new BasicNameValuePair("safekey", newPas));
				} else if(require == 1) {
					String keyword = et_keywords.getText().toString();
					paList.add(new BasicNameValuePair("safekey", newPas));
					paList.add(new BasicNameValuePair("keyword", keyword));
					paList.add(new BasicNameValuePair("limit", String.valueOf(currPage)));
				} else if(typec != null) {
					paList.add(new BasicNameValuePair("safekey", newPas));
					paList.add(new BasicNameValuePair("limit", String.valueOf(currPage)));
				} else if (billingc != null) {
					paList.add(new BasicNameValuePair("safekey", newPas));
					paList.add(new BasicNameValuePair("limit", String.valueOf(currPage)));
				} else if (Area != null) {
					paList.add(new BasicNameValuePair("safekey", newPas));
					paList.add(new BasicNameValuePair("limit", String.valueOf(currPage)));
				}

				try {
					post.setEntity(new UrlEncodedFormEntity(paList, HTTP.UTF_8));
					HttpResponse response = client.execute(post);
					// A non-200 status and any exception are both reported as FAIL, while a body
					// with success false gives NOLIST and leaves partList untouched.
					if (response.getStatusLine().getStatusCode() == 200) {
						String json = EntityUtils.toString(
								response.getEntity(), HTTP.UTF_8);
						String jsonData = PhpYunUtil.unescapeUnicode(json);
						System.out.println("返回的json：" + jsonData);
						try {
							JSONObject jsonObject = new JSONObject(jsonData);
							if (!jsonObject.getBoolean("success")) {
								handler.sendEmptyMessage(NOLIST);
								return;
							}
							JSONArray infoList = jsonObject
									.getJSONArray("list");
							int len = infoList.length();
							final List<PartInfo> pList = new ArrayList<PartInfo>();
							// Each branch reads the same eleven fields with getString, so one
							// missing field throws and the whole page becomes FAIL; x and y use
							// optString and default to an empty string.
							for (int i = 0; i < len; ++i) {
								JSONObject info = infoList.getJSONObject(i);
								System.out.println(info.toString());
								PartInfo pInfo = new PartInfo();
								if(require == 1) {
									pInfo.setId(info.getString("id"));
									pInfo.setName(info.getString("name"));
									pInfo.setProvinceid(info.getString("provinceid"));
									pInfo.setCityid(info.getString("cityid"));
									pInfo.setThree_cityid(info.getString("three_cityid"));
									pInfo.setNumber(info.getString("number"));
									pInfo.setType(info.getString("type"));
									pInfo.setBilling_cycle(info.getString("billing_cycle"));
									pInfo.setSalary(info.getString("salary"));
									pInfo.setSalary_type(info.getString("salary_type"));
									pInfo.setLastupdate(info.getString("lastupdate"));
									pList.add(pInfo);
								} else if(require == 0) {
									pInfo.setId(info.getString("id"));
									pInfo.setName(info.getString("name"));
									pInfo.setProvinceid(info.getString("provinceid"));
									pInfo.setCityid(info.getString("cityid"));
									pInfo.setThree_cityid(info.getString("three_cityid"));
									pInfo.setNumber(info.getString("number"));
									pInfo.setType(info.getString("type"));
									pInfo.setBilling_cycle(info.getString("billing_cycle"));
									pInfo.setSalary(info.getString("salary"));
									pInfo.setSalary_type(info.getString("salary_type"));
									pInfo.setLastupdate(info.getString("lastupdate"));
									pList.add(pInfo);
								} else {
									pInfo.setId(info.getString("id"));
									pInfo.setName(info.getString("name"));
									pInfo.setProvinceid(info.getString("provinceid"));
									pInfo.setCityid(info.getString("cityid"));
									pInfo.setThree_cityid(info.getString("three_cityid"));
									pInfo.setNumber(info.getString("number"));
									pInfo.setType(info.getString("type"));
									pInfo.setBilling_cycle(info.getString("billing_cycle"));
									pInfo.setSalary(info.getString("salary"));
									pInfo.setSalary_type(info.getString("salary_type"));
									pInfo.setLastupdate(info.getString("lastupdate"));
									pList.add(pInfo);
								}

								pInfo.setX(info.optString("x"));
								pInfo.setY(info.optString("y"));
							}
							// Keyword requests and page 1 replace the list, while later pages
							// append: 10 rows held plus a 10-row page 2 gives 20.
							handler.post(new Runnable() {
								@Override
								public void run() {
									//关键词查询或第一页后清空partlist并添加list
									if(require == 1 || currPage == 1) {
										partList.clear();
									}
									partList.addAll(pList);
									mAdapter.notifyDataSetChanged();
								}
							});
							// The list update posted just above is queued first, so when SUCCESS
							// is handled partList already holds the new rows that the size checks
							// use.
							handler.sendEmptyMessageDelayed(SUCCESS, 300);
						} catch (Exception e) {
							handler.sendEmptyMessage(FAIL);
							e.printStackTrace();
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
	//关键词查询
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			//请求
			HttpClient client = app.getHttpClient();
			HttpPost post = new HttpPost("https://www.jobs-portal.example/api/app/index.php?m=public&c=parts");
			List<NameValuePair> paList = new ArrayList<NameValuePair>();
			//加密
			String newPas = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
			String keywords = et_keywords.getText().toString();
			paList.add(new BasicNameValuePair("safekey",newPas));
			paList.add(new BasicNameValuePair("keyword", keywords));
			SharedPreferences sp = getSharedPreferences("part", Activity.MODE_PRIVATE);
			SharedPreferences citysp = getSharedPreferences("city", Activity.MODE_PRIVATE);
			paList.add(new BasicNameValuePair("type", sp.getString("part_typeid", "")));
			paList.add(new BasicNameValuePair("billing_cycle", sp.getString("part_billing_cycleid", "")));
			paList.add(new BasicNameValuePair("provinceid", citysp.getString("provinceid", "")));
			paList.add(new BasicNameValuePair("cityid", citysp.getString("cityid", "")));
			paList.add(new BasicNameValuePair("three_cityid", citysp.getString("three_cityid", "")));
			
			try {
				post.setEntity(new UrlEncodedFormEntity(paList, HTTP.UTF_8));
				HttpResponse response = client.execute(post);
				if(response.getStatusLine().getStatusCode() == 200) {
					String json = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					String jsonData = PhpYunUtil.unescapeUnicode(json);
					System.out.println("返回的json：" + jsonData);
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						// An unsuccessful search also empties the visible list, unlike
						// getRunnable, which keeps the old rows on NOLIST.
						if(!jsonObject.getBoolean("success")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									partList.clear();
									mAdapter.notifyDataSetChanged();
								}
							});
							handler.sendEmptyMessage(NOLIST);
							return;
						}
						JSONArray infoList = jsonObject.getJSONArray("list");
						int len = infoList.length();
						final List<PartInfo> items = new ArrayList<PartInfo>();
						for (int i = 0; i < len; ++i) {
							JSONObject info = infoList.getJSONObject(i);
							System.out.println(info.toString());
							PartInfo pInfo = new PartInfo();
							pInfo.setId(info.getString("id"));
							pInfo.setName(info.getString("name"));
							pInfo.setProvinceid(info.getString("provinceid"));
							pInfo.setCityid(info.getString("cityid"));
							pInfo.setThree_cityid(info.getString("three_cityid"));
							pInfo.setNumber(info.getString("number"));
							pInfo.setType(info.getString("type"));
							pInfo.setBilling_cycle(info.getString("billing_cycle"));
							pInfo.setSalary(info.getString("salary"));
							pInfo.setSalary_type(info.getString("salary_type"));
							pInfo.setLastupdate(info.getString("lastupdate"));
							
							pInfo.setX(info.optString("x"));
							pInfo.setY(info.optString("y"));
							items.add(pInfo);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								partList.clear();
								partList.addAll(items);
								mAdapter.notifyDataSetChanged();
							}
						});
						
						// Sent at once with no delay; callers set isRefresh true first, so the
						// SUCCESS case does not scroll.
						handler.sendEmptyMessage(SUCCESS);
					} catch (Exception e) {
						handler.sendEmptyMessage(FAIL);
						e.printStackTrace();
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
	@Override
	public void onClick(View v) {
		// Login state is read on every click, but it is used only by the personal-center button.
		SharedPreferences loginshare = getSharedPreferences("loginstate", Activity.MODE_PRIVATE);
		String uid = loginshare.getString("uid", "");
		int usertype = loginshare.getInt("usertype", 0);
		Intent it = new Intent(instance,PartTimeInfo.class);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.img_keywords://查询
			//关键词搜索
			isRefresh = true;
			new Thread(runnable).start();
			break;
		case R.id.personal:
			// An empty uid opens Login; usertype 1 opens PersonCenter, 2 opens ComCenter, and any
			// other type does nothing.
			if (uid.equals("")||uid==null) {
				startActivity(new Intent(instance,Login.class));
			} else {
				switch (usertype) {
				case 1://个人
					startActivity(new Intent(instance,PersonCenter.class));
					break;
				case 2://企业
					startActivity(new Intent(instance,ComCenter.class));
					
					break;

				default:
					break;
				}
			}
			break;
		case R.id.part_type://职位类别
			// The "key" extra names both the JSON array PartTimeInfo reads from partdata and the
			// preference that receives the chosen name; "keyid" (key + "id", e.g. "part_typeid")
			// receives the chosen id that the keyword search posts.
			it.putExtra("title", "店铺类型");
			it.putExtra("key", "part_type");
			it.putExtra("keyid", "part_type" + "id");
			startActivity(it);
			break;
		case R.id.part_cycle://结算周期
			it.putExtra("title", "结算周期");
			it.putExtra("key", "part_billing_cycle");
			it.putExtra("keyid", "part_billing_cycle" + "id");
			startActivity(it);
			break;
		case R.id.part_address:
			SharedPreferences citysp = getSharedPreferences("city", Activity.MODE_PRIVATE);
			SharedPreferences.Editor citysp_ed = citysp.edit();
			// Clearing "city" drops the previous area, so until a new area is stored the search
			// sends empty area ids and setValue leaves the label unchanged.
			citysp_ed.clear().commit();
			Intent in_city = new Intent(PartTime.this,CitySearch.class);
			in_city.putExtra("title", "区域选择");
			startActivity(in_city);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on first start and again on return from each filter screen, so labels and a fresh
	 * filtered search reflect the choices just saved; on first start it runs alongside the page-1
	 * load from onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			setValue();
			isRefresh = true;
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The area label shows the most specific stored name: three_city, else city, else province;
	 * when all three are empty the label keeps its existing text.
	 */
	private void setValue() {
		SharedPreferences citysp = getSharedPreferences("city", Activity.MODE_PRIVATE);
		String province = citysp.getString("province", "");
		String city = citysp.getString("city", "");
		String three_city = citysp.getString("three_city", "");
		if(three_city == null || three_city.equals("")) {
			if(city.equals("") || city == null) {
				if(province.equals("") || province == null) {
					
				} else {
					tv_partAddress.setText(province);
				}
			} else {
				tv_partAddress.setText(city);
			}
		} else {
			tv_partAddress.setText(three_city);
		}
		SharedPreferences sp = getSharedPreferences("part", Activity.MODE_PRIVATE);
		String type = sp.getString("part_type", "");
		// Only non-empty stored names replace the type and cycle labels, so an unset filter keeps
		// its default caption.
		if(type != null && !type.equals("")) {
			tv_partType.setText(type);
		}
		String cycle = sp.getString("part_billing_cycle", "");
		if(cycle != null && !cycle.equals("")) {
			tv_partCycle.setText(cycle);
		}
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// The position is shifted by one before indexing partList; an out-of-range index is
			// caught and only logged.
			String comId = partList.get(pos - 1).getId();
			String comy = partList.get(pos - 1).getY();
			String comx = partList.get(pos - 1).getX();
			Intent it = new Intent(instance,PartContent.class);
			it.putExtra("id", comId);
			it.putExtra("x", comy);
			it.putExtra("y", comx);
			startActivity(it);
		} catch (Exception e) {
			System.err.println("数组下标越界");
			e.printStackTrace();
		}
	}

	/**
	 * Stops both list indicators and stamps the refresh time; callers run it right after starting
	 * a fetch, not when the fetch finishes.
	 */
	protected void onLoad() {
		try {
			partListView.stopLoadMore();
			partListView.stopRefresh();
			partListView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After a 2-second delay, reloads with require 1 and page 0; because require is 1, the
	 * arriving rows replace partList.
	 */
	@Override
	public void onRefresh() {
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefresh = true;
					new Thread(getRunnable(1, 0, isRefresh)).start();
					partListView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					partListView.setVisibility(View.VISIBLE);
					if (partList != null) {
						System.err.println("start刷新" + start);
						onLoad();
					}
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After a 2-second delay, fetches the next page; isRefresh false makes the SUCCESS case scroll
	 * to the first appended row.
	 */
	@Override
	public void onLoadMore() {
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.err.println("start加载" + start);
					isRefresh = false;
					geneItems();
					partListView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					partListView.setVisibility(View.VISIBLE);
					onLoad();
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both preference files are cleared, so filter choices last only while this screen exists.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			SharedPreferences citysp = getSharedPreferences("city", Activity.MODE_PRIVATE);
			SharedPreferences.Editor citysp_ed = citysp.edit();
			citysp_ed.clear().commit();
			SharedPreferences sp = getSharedPreferences("part", Activity.MODE_PRIVATE);
			SharedPreferences.Editor sp_ed = sp.edit();
			sp_ed.clear().commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Main-thread handler for the fetch threads; every case cancels the dialog only if it is still
	 * showing, since several results can arrive.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL://错误
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_LONG).show();
					if(pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS://成功
					partListView.setAdapter(mAdapter);
					// The threshold counts all rows held, not the last page: a first page of 7
					// rows turns load-more off.
					if(partList.size() < 10) {
						partListView.setPullLoadEnable(false);
					}else {
						partListView.setPullLoadEnable(true);
					}
					
					if(!isRefresh) {
						partListView.setSelection(partList.size() - prarm);					
					}
					
					if(pro.isShowing()) {
						pro.cancel();
					}
					partListView.setOnItemClickListener(instance);
					break;
				case NOLIST:
					// start is 1 after only the first load, so an empty first page shows a toast,
					// while an empty later page just turns load-more off.
					if(start < 2) {
						Toast.makeText(instance, "没有店铺列表", Toast.LENGTH_LONG).show();		
					} else {
						partListView.setPullLoadEnable(false);
					}

					if(pro.isShowing()) {
						pro.cancel();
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
	 * Message codes FAIL 0, SUCCESS 1 and NOLIST 2 are distinct, and both fetch runnables share
	 * them.
	 */
	protected static final int FAIL = 0;
	protected static final int NOLIST = 2;
}
