/*
 * Reads career news as a guest: the full list, a category picked in the JobInfomation grid, and
 * one article, then paging and an empty category. A category is passed to NewsList as the nid and
 * name extras.
 */
package com.belrevik.npwjob.news;

import static com.belrevik.npwjob.jobfair.InfoScreens.intent;
import static com.belrevik.npwjob.jobfair.InfoScreens.open;
import static com.belrevik.npwjob.jobfair.InfoScreens.shown;
import static com.belrevik.npwjob.jobfair.InfoScreens.started;
import static com.belrevik.npwjob.jobfair.InfoScreens.tap;
import static com.belrevik.npwjob.jobfair.InfoScreens.text;
import static com.belrevik.npwjob.jobfair.InfoScreens.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import android.os.Looper;
import android.widget.GridView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.view.XListView;

import stubserver.StubServer;

/** Career news (home grid 职场资讯), by category (分类), one article. */
public class NewsListTest extends AppTest {

	@Test
	public void guestReadsACategoryAndAnArticle() throws Exception {
		NewsList all = open(NewsList.class, intent(NewsList.class));
		XListView list = (XListView) all.findViewById(R.id.newslist);
		// The unfiltered list starts with six articles; only the first title is pinned.
		until(() -> shown(list, R.id.news_title).size() == 6);
		assertEquals("简历怎样写才能被HR一眼看中", shown(list, R.id.news_title).get(0));
		all.findViewById(R.id.sort).performClick();

		JobInfomation classes = open(JobInfomation.class, started(JobInfomation.class));
		GridView grid = (GridView) classes.findViewById(R.id.newstype);
		tap(grid, R.id.gridtitle, "求职技巧");
		NewsList category = open(NewsList.class, started(NewsList.class));
		XListView news = (XListView) category.findViewById(R.id.newslist);
		until(() -> shown(news, R.id.news_title).equals(Arrays.asList("简历怎样写才能被HR一眼看中", "面试前必做的五项准备")));
		tap(news, R.id.news_title, "面试前必做的五项准备");

		NewsContent article = open(NewsContent.class, started(NewsContent.class));
		until(() -> text(article, R.id.news_title).equals("面试前必做的五项准备"));
	}

	@Test
	public void pagesOfTenAndAnEmptyCategory() throws Exception {
		// Ten extra articles in category 4 with rising datetimes; with the one already there, that
		// makes eleven, one more than a page.
		for (int i = 0; i < 10; i++) {
			StubServer.store.insert("news", new JSONObject().put("nid", "4").put("title", "政策解读" + i)
					.put("content", "<p>解读</p>").put("datetime", String.valueOf(1790000000 + i)));
		}
		NewsList category = open(NewsList.class, intent(NewsList.class).putExtra("nid", 4).putExtra("name", "政策法规"));
		XListView list = (XListView) category.findViewById(R.id.newslist);
		until(() -> shown(list, R.id.news_title).size() == 10);
		assertEquals("社会保险缴纳基数调整说明", shown(list, R.id.news_title).get(0));
		// onLoadMore is called on the activity directly, then two seconds of main-looper time let
		// its posted work run.
		category.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		until(() -> shown(list, R.id.news_title).size() == 11);
		// The eleventh row, from page two, is 政策解读0, the inserted article with the lowest
		// datetime.
		assertEquals("政策解读0", shown(list, R.id.news_title).get(10));

		// Category 9 exists but has no articles, so NewsList shows a toast with the category name
		// and finishes.
		StubServer.store.insert("news_class", new JSONObject().put("id", "9").put("name", "招聘会快讯"));
		NewsList empty = open(NewsList.class, intent(NewsList.class).putExtra("nid", 9).putExtra("name", "招聘会快讯"));
		untilToast("没有招聘会快讯列表");
		assertTrue(empty.isFinishing());
	}
}
