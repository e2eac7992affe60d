/*
 * Hosts four bottom tabs in one activity, with one fragment per tab inside fl_content. A tab tap
 * resets every tab icon and label to the inactive style, highlights the tapped tab and calls
 * initFragment. initFragment hides every created fragment, then shows the chosen one or, on first
 * use, adds it under its tag. Because fragments are hidden rather than replaced, each keeps its
 * views and data between tab switches. A second back press within two seconds exits through
 * ExitApplication.
 */
package com.belrevik.npwjob.tab;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.ExitApplication;

public class TabActivity extends FragmentActivity implements OnClickListener {

	// 关于框架布局的控件

	private LinearLayout ll_home, ll_find, ll_secrch, ll_mine;
	private ImageView iv_home, iv_find, iv_search, iv_mine;
	private TextView tv_home, tv_find, tv_search, tv_mine;

	/*
	 * 四个布局 1 首页 2 查找工作 3 搜索人才 4 个人中心
	 */

	private Fragment homeFragmet;
	private Fragment findFragment;
	private Fragment searchFragment;
	private Fragment mineFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tab);

		initView();

		initEvent();

		// After recreation the FragmentManager restores the fragments it had added. Looking them
		// up by tag rebinds the fields, so initFragment shows those instances instead of adding
		// duplicates.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			homeFragmet = fm.findFragmentByTag("home");
			findFragment = fm.findFragmentByTag("find");
			searchFragment = fm.findFragmentByTag("search");
			mineFragment = fm.findFragmentByTag("mine");
		}

		// 第一次加载页面 不能置灰首页
		initFragment(0);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		// 控件布局对象
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_find = (LinearLayout) findViewById(R.id.ll_find);
		ll_secrch = (LinearLayout) findViewById(R.id.ll_search);
		ll_mine = (LinearLayout) findViewById(R.id.ll_mine);

		// 图片icon

		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_find = (ImageView) findViewById(R.id.iv_find);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);

		// 文字

		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_find = (TextView) findViewById(R.id.tv_find);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_mine = (TextView) findViewById(R.id.tv_mine);

	}

	/**
	 * 添加事件
	 */
	private void initEvent() {
		ll_home.setOnClickListener(this);
		ll_find.setOnClickListener(this);
		ll_secrch.setOnClickListener(this);
		ll_mine.setOnClickListener(this);
	}

	/**
	 * 初始化fragment
	 * 
	 * @param index
	 */
	private void initFragment(int index) {
		// 创建fragment管理者

		FragmentManager fm = getSupportFragmentManager();

		// 开启事务
		FragmentTransaction transaction = fm.beginTransaction();

		// 隐藏所有的fragment
		hideFragment(transaction);

		// 显示对应当前点击条目的fragment
		switch (index) {
		// Each case adds its fragment once under a tag and only shows it afterwards. Hide and show
		// do not resume a fragment, so SearchFrament's onResume reload does not run on a tab
		// switch.
		case 0:// 显示首页 如果没找到fragment，就实例化一个，然后加入事务
			if (homeFragmet == null) {
				// 实例化
				homeFragmet = new HomeFragment();
				// 加入事务，实际由fragment管理者统一管理
				transaction.add(R.id.fl_content, homeFragmet, "home");
				// 如果找到了fragment，就显示出来
			} else {
				// 显示出来
				transaction.show(homeFragmet);
			}
			break;

		case 1:// 显示找工作页面
			if (findFragment == null) {
				findFragment = new FindJobFrament();
				transaction.add(R.id.fl_content, findFragment, "find");
			} else {
				transaction.show(findFragment);
			}
			break;
		case 2:// 显示搜索人才页面
			if (searchFragment == null) {
				searchFragment = new SearchFrament();
				transaction.add(R.id.fl_content, searchFragment, "search");
			} else {
				transaction.show(searchFragment);
			}
			break;
		case 3:
			// 显示个人中心页面
			if (mineFragment == null) {
				mineFragment = new MineFrament();
				transaction.add(R.id.fl_content, mineFragment, "mine");
			} else {
				transaction.show(mineFragment);
			}
			break;
		default:
			break;

		}
		// 提交事务，事务生效
		transaction.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onRestart() {

		super.onRestart();

	}

	/**
	 * 隐藏所有已创建的fragment
	 */
	private void hideFragment(FragmentTransaction transaction) {
		// 判断这个fragment是否存在，不为空则隐藏
		if (homeFragmet != null) {
			// Every existing fragment is hidden before the chosen one is shown, so only one is
			// visible after the commit.
			transaction.hide(homeFragmet);
		}
		if (findFragment != null) {
			transaction.hide(findFragment);
		}
		if (searchFragment != null) {
			transaction.hide(searchFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	/**
	 * 监听线性布局的单机响应
	 */
	@Override
	public void onClick(View v) {

		// All four tabs are reset to the inactive style first; the matching case then gives the
		// tapped tab its active icon and blue text, rgb(40, 143, 255).
		restartButton();
		switch (v.getId()) {
		case R.id.ll_home:
			// 改变当前按钮状态
			iv_home.setImageResource(R.drawable.icon_01);
			tv_home.setTextColor(Color.rgb(40, 143, 255));
			// 实例化fragment
			initFragment(0);
			break;
		case R.id.ll_find:
			// 改变当前按钮状态
			iv_find.setImageResource(R.drawable.icon_02);
			tv_find.setTextColor(Color.rgb(40, 143, 255));
			// 实例化fragment
			initFragment(1);
			break;

		case R.id.ll_search:
			// 改变当前按钮状态
			iv_search.setImageResource(R.drawable.icon_03);
			tv_search.setTextColor(Color.rgb(40, 143, 255));
			// 实例化fragment
			initFragment(2);
			break;

		case R.id.ll_mine:
			// 改变当前按钮状态
			iv_mine.setImageResource(R.drawable.icon_04);
			tv_mine.setTextColor(Color.rgb(40, 143, 255));
			// 实例化fragment
			initFragment(3);
			break;

		default:
			break;
		}

	}

	/**
	 * The inactive style is icons icon_1 to icon_4 with grey text, rgb(86, 86, 98).
	 */
	private void restartButton() {
		iv_home.setImageResource(R.drawable.icon_1);
		iv_find.setImageResource(R.drawable.icon_2);
		iv_search.setImageResource(R.drawable.icon_3);
		iv_mine.setImageResource(R.drawable.icon_4);

		tv_home.setTextColor(Color.rgb(86, 86, 98));
		tv_find.setTextColor(Color.rgb(86, 86, 98));
		tv_search.setTextColor(Color.rgb(86, 86, 98));
		tv_mine.setTextColor(Color.rgb(86, 86, 98));
	}

	/**
	 * Time of the last back press that showed the toast. Starting at 0 makes the first press
	 * always show the toast, since the current time minus 0 exceeds 2000.
	 */
	private long exitTime = 0;// 退出时间

	/**
	 * 双击退出程序
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			try {
				// For example, a press at t shows the toast and sets exitTime to t. Another press
				// at t+1500 differs by at most 2000 and exits; a press at t+2500 shows the toast
				// again and resets exitTime.
				if (System.currentTimeMillis() - exitTime > 2000) {
					System.out.println("xxxxxxxxxxxx"
							+ (System.currentTimeMillis() - exitTime));
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					System.out.println("yyyyyyyyyy"
							+ (System.currentTimeMillis() - exitTime));
					ExitApplication.getInstance().exit(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true consumes the back key, so the default handling does not also finish
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
