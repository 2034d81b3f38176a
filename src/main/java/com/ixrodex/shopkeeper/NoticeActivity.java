/*
 * Shows a list of notice posts fetched as JSON from a blog feed, with a banner ad above it. Each
 * resume builds a fresh NoticeAdapter and starts a NoticeLoadTask. That task downloads one or two
 * post lists off the UI thread into activity fields. Back on the UI thread it adds the posts to
 * that adapter, orders them newest first, moves titles containing the emergency keyword to the top
 * and refreshes the list. The adapter marks unread emergency posts from a comma list of read log
 * numbers loaded by the task. Tapping a row opens NoticeViewActivity with that post's identifiers
 * and the same list.
 */
package com.ixrodex.shopkeeper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.net.billing.BillingHttpUtil;
import app.shopkeeper.support.AppUtils;
import app.util.text.TextBuilders;

import java.net.URLDecoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends AppCompatActivity {
	public ActionBar actionBar = null;
	public ProgressBar progressBar;
	public ListView noticeList = null;
	public NoticeAdapter adapter = null;
	public String language = null;
	/**
	 * Set by the background task and read afterwards in onPostExecute; each holds one feed
	 * response whose postList array carries the posts.
	 */
	public JSONObject postsJson;
	public JSONObject extraPostsJson;

	public String attentionText = null;
	public String emergencyKeyword = null;
	/**
	 * Comma-separated log numbers of emergency posts already read, loaded from preferences by the
	 * load task; getView and the click listener both read it, so it is null until the first load
	 * has run.
	 */
	public String readEmergencyLogNos = null;
	public FrameLayout adContainer;
	public AdView adView;

	/**
	 * Orders items by their date strings using the default locale's Collator; this matches date
	 * order only because addItem pads the dates to a fixed width, and an item whose date could not
	 * be parsed keeps its raw text and may sort out of place.
	 */
	public static final Comparator<NoticeItem> dateComparator = new Comparator<NoticeItem>(){
		public final Collator collator = Collator.getInstance();
		@Override
		public int compare(NoticeItem object1, NoticeItem object2) {
			return collator.compare(object1.date, object2.date);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		AppUtils.logDebug(getClass().getSimpleName() + " onCreate", "------------------------- begin");

		// A failure anywhere in this block is only printed; views assigned after the failing step
		// stay null.
		try {
			// Set up the action bar.
			actionBar = getSupportActionBar();

			// Home shows as an up arrow, and onOptionsItemSelected finishes the activity when it
			// is tapped.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

			adContainer = (FrameLayout) findViewById(R.id.ad_view_container_noticelist);
			// The banner is created in code and placed in the layout's container; loadBanner then
			// sizes it and requests an ad.
			adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.banner_custom_service_ad_unit_id));
			adContainer.addView(adView);

			// Load an ad into the AdMob banner view.

			loadBanner();

			// The load task reaches progressBar through this activity.
			progressBar = (ProgressBar) findViewById(R.id.noticeProgressBar);
			noticeList = (ListView) findViewById(R.id.noticeList);

			noticeList.setOnItemClickListener(new ItemClickListener());
			// getDisplayLanguage names the language in the default locale, so this equals the
			// literal Korean name tested in NoticeLoadTask only when the device language is
			// Korean.
			language = Locale.getDefault().getDisplayLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String tag = getClass().getSimpleName() + " onCreate";
		String logString = "------------------------- end "+language;
		AppUtils.logDebug(tag, logString);
	}

	public final void loadBanner() {
		String tag = "NoticeActivity loadBanner";
		String text = "called!!!";
		AppUtils.logDebug(tag, text);
		// Request  BANNER ad
		if ( !((shopkeeper)getApplicationContext()).debugMode && !((shopkeeper)getApplicationContext()).cookiesEnabled ){
			// Register test devices
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.a.d.add("D8E469F26CE3FEECDFCFC6B27391D5F2");
			adRequestBuilder.a.d.add("E74B2F6D0BB585CA619D211835551E96");
			adRequestBuilder.a.d.add("D76C6AF5443FF5E484B27090058F5010");
			AdRequest adRequest = new AdRequest(adRequestBuilder);

			DisplayMetrics outMetrics = TextBuilders.getDisplayMetrics(getWindowManager().getDefaultDisplay());

			float density = outMetrics.density;

			float widthPixels = outMetrics.widthPixels;
			AppUtils.logDebug(getClass().getSimpleName(), "getAdSize widthPixels = "+widthPixels);
			// The anchored adaptive size below takes a width in dp; the value comes from
			// TextBuilders.logAndDivide given the pixel width and the density.
			int adWidth = (int) TextBuilders.logAndDivide("getAdSize density = ", density, getClass().getSimpleName(), widthPixels, density);
			AppUtils.logDebug(getClass().getSimpleName(), "getAdSize adWidth = "+adWidth);

			AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

			adView.setAdSize(adSize);
			adView.loadAd(adRequest);

			// A loaded ad makes the banner visible, a failed load is only logged with its error
			// code, and the other callbacks do nothing.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					AppUtils.logDebug(TextBuilders.appendSimpleName(getClass(), new StringBuilder(), " setAdListener"), "---onAdFailedToLoad : " + errorCode);
				}

				@Override
				public void onAdLeftApplication() {}

				@Override
				public void onAdClosed() {}

				@Override
				public void onAdLoaded() {
					AppUtils.logDebug("NoticeActivity loadBanner", "mAdView loaded!!!");
					adView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdOpened() {}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		try {
			switch (item.getItemId()) {

				case android.R.id.home:
					finish();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	@Override
	public void onResume() {
		try {
			String tag = getClass().getSimpleName() + " onResume";
			String logString = "------------------------- begin";
			AppUtils.logDebug(tag, logString);

			super.onResume();

			// A fresh adapter is set on each resume, so returning to this screen drops the old
			// rows and the task below refills the list from the network.
			adapter = new NoticeAdapter(NoticeActivity.this);
			noticeList.setAdapter(adapter);

			new NoticeLoadTask().execute();

			tag = getClass().getSimpleName() + " onResume";
			logString = "------------------------- end";
			AppUtils.logDebug(tag, logString);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public class NoticeLoadTask extends AsyncTask<Void, Integer, Void> {
		// the adapter shown when the task began; a later resume's adapter gets its own task
		public final NoticeAdapter adapter = NoticeActivity.this.adapter;
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Initialize Progress Bar
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		public Void doInBackground(Void... params) {
			try {
				String logLinkUrl = null;
				// Reloaded on each run, so the marks drawn by getView follow the stored value as
				// of the latest load.
				readEmergencyLogNos = AppUtils.getPrefString(getApplicationContext(), 20000, "noticeEmergencyNumbers");

				attentionText = getString(R.string.str_attention);
				emergencyKeyword = getString(R.string.str_emergency);
				// Korean and other languages read different categories of the same feed, thirty
				// posts per request.
				if( language.equals("한국어")) {
					logLinkUrl = "https://blog.naver.com/PostTitleListAsync.nhn?blogId=sampleblog&viewdate=&currentPage=1&categoryNo=15&parentCategoryNo=&countPerPage=30";
				}
				else {
					logLinkUrl = "https://blog.naver.com/PostTitleListAsync.nhn?blogId=sampleblog&viewdate=&currentPage=1&categoryNo=10&parentCategoryNo=&countPerPage=30";
				}

				// Net Accesses
				DefaultHttpClient httpClient = AppUtils.createHttpClient();
				// The body is taken from the result entry of the map returned by
				// requestWithoutBody; a network or JSON failure is printed and postsJson is not
				// set by this run.
				StringBuffer logListOutput = (StringBuffer) BillingHttpUtil.requestWithoutBody(httpClient, logLinkUrl, "get", null, null, null, false,"UTF-8").get("result");
				String responseData = logListOutput.toString();
				postsJson = new JSONObject(responseData);

				// extraPostsJson is fetched only for Korean, and onPostExecute reads it under the same
				// condition. For other languages it stays null.
				if( language.equals("한국어")) {
					logListOutput = (StringBuffer) BillingHttpUtil.requestWithoutBody(httpClient, "https://blog.naver.com/PostTitleListAsync.nhn?blogId=sampleblog&viewdate=&currentPage=1&categoryNo=17&parentCategoryNo=&countPerPage=30", "get", null, null, null, false, "UTF-8").get("result");
					responseData = logListOutput.toString();
					extraPostsJson = new JSONObject(responseData);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}  catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			String tag = getClass().getSimpleName() + " onPostExecute";
			String logString = "------------------------- jsonObj : "+postsJson;
			AppUtils.logDebug(tag, logString);

			progressBar.setProgress(100);

			try {
				// If postsJson is missing or has no postList, the catch below is reached before
				// any row is added, so the list stays empty and only the progress bar is hidden.
				JSONArray jsonArray = postsJson.getJSONArray("postList");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject curPost = jsonArray.getJSONObject(i);
					String eutfTitle = curPost.getString("title");
					// Titles arrive URL-encoded; decoding turns %XX sequences into UTF-8
					// characters and '+' into spaces.
					String dutfTitle = URLDecoder.decode(eutfTitle, "UTF-8");
					String title = new String(dutfTitle);

					String date = curPost.getString("addDate");
					String logNo = curPost.getString("logNo");
					String categoryNo = curPost.getString("categoryNo");
					String parentCategoryNo = curPost.getString("parentCategoryNo");
					adapter.addItem(title, date, logNo, categoryNo, parentCategoryNo);
				}

				if( language.equals("한국어")) {
					// Read under the same language test as the fetch; if that fetch failed, the
					// exception here skips the sorting, the emergency move and
					// notifyDataSetChanged.
					jsonArray = extraPostsJson.getJSONArray("postList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject curPost = jsonArray.getJSONObject(i);
						String eutfTitle = curPost.getString("title");
						String dutfTitle = URLDecoder.decode(eutfTitle, "UTF-8");
						String title = new String(dutfTitle);

						String date = curPost.getString("addDate");
						String logNo = curPost.getString("logNo");
						String categoryNo = curPost.getString("categoryNo");
						String parentCategoryNo = curPost.getString("parentCategoryNo");
						adapter.addItem(title, date, logNo, categoryNo, parentCategoryNo);
					}
				}

				// Dates are normalised by addItem to zero-padded "yyyy. MM. dd." strings, so the
				// collator's text order matches date order. The stable sort runs on the reversed feed
				// and is reversed again, so the newest come first and posts of one date keep their
				// feed order.
				Collections.reverse(adapter.items);
				Collections.sort(adapter.items, dateComparator);
				Collections.reverse(adapter.items);

				// show emergency logs on top of other logs.
				int i = 0;
				int eNum = 0;	// i.e. number of emergency log;
				// items is the live list and tmpListData a snapshot, so the loop's indexes always
				// refer to positions before any row was moved.
				ArrayList<NoticeItem> items = adapter.items;
				@SuppressWarnings("unchecked")
				ArrayList<NoticeItem> tmpListData = (ArrayList<NoticeItem>) items.clone();

				AppUtils.logDebug(getClass().getSimpleName() + " onPostExecute", "------------------------- attentionString : " + attentionText);

				// Scanning from the end, an emergency row at snapshot index i sits at i + eNum in
				// the live list, because the rows already moved came from later positions. For [A,
				// E1, B, E2], E2 at 3 goes first, giving [E2, A, E1, B]; E1 at 1 is removed from 2
				// and put first, giving [E1, E2, A, B], so emergency rows keep their date order.
				for (i = tmpListData.size()-1; i >= 0; i--) {
					NoticeItem data = tmpListData.get(i);
					String tmpTitle = data.title;
					AppUtils.logDebug(getClass().getSimpleName() + " onPostExecute", "------------------------- tmpTitle : " + tmpTitle);
					// Any title containing the keyword is moved here, while getView draws the mark
					// only on titles that start with it.
					if( tmpTitle.contains(emergencyKeyword) ) {
						items.remove(i + eNum);
						items.add(0, data);
						eNum++;

						AppUtils.logDebug(getClass().getSimpleName() + " onPostExecute", "------------------------- tmpListData["+i+"] : "+tmpListData.get(i).title);
					}
				}

				// A single refresh after all adding, sorting and moving, so the list redraws once
				// in its final order.
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Hides progress bar.
			progressBar.setVisibility(View.INVISIBLE);
		}

	}

	public class NoticeAdapter extends BaseAdapter {
		public Context context = null;
		/**
		 * Filled only by addItem and reordered in place by NoticeLoadTask; getView and the click
		 * listener index it by list position.
		 */
		public ArrayList<NoticeItem> items = new ArrayList<NoticeItem>();
		public NoticeAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Stores a row whose date is rebuilt from three dot-separated parts as year, two-digit
		 * month and two-digit day.
		 */
		public void addItem(String title, String date, String logNo, String categoryNo, String parentCategoryNo) {
			NoticeItem item = new NoticeItem();
			item.title = title;
			try {
				String[] dateSplit = AppUtils.splitString(date, ".");
				String year = null;
				String month = null;
				String day = null;

				// With fewer than three parts the indexing throws, and the parts of
				// AppUtils.getDateString(1) are used instead, logged as old -> new.
				try {
					year = dateSplit[0].trim();
					month = dateSplit[1].trim();
					day = dateSplit[2].trim();
				} catch (Exception ee) {
					// Fall back to a generated date when the post date can't be split
					String fallbackDate = AppUtils.getDateString(1);
					String tag = getClass().getSimpleName() + " addItem";
					String text = "------------------------- " + date + " -> " + fallbackDate;
					AppUtils.logDebug(tag, text);
					dateSplit = AppUtils.splitString(fallbackDate, ".");
					year = dateSplit[0].trim();
					month = dateSplit[1].trim();
					day = dateSplit[2].trim();
				}

				// For parts 2021, 3 and 7, both m and d are below 10, so the stored date becomes
				// "2021. 03. 07."; a month of 12 is kept as it is.
				int m = Integer.valueOf(month).intValue();
				int d = Integer.valueOf(day).intValue();

				if (m < 10) month = "0" + m;
				if (d < 10) day = "0" + d;

				item.date = year + ". " + month + ". " + day + ".";
			} catch (Exception ee) {
				ee.printStackTrace();
				item.date = date;
			}

			item.logNo = logNo;
			item.categoryNo = categoryNo;
			item.parentCategoryNo = parentCategoryNo;
			items.add(item);
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder = null;
				// A new row inflates the item layout and keeps its two TextViews in a ViewHolder
				// stored as the view's tag; a recycled row takes them back from that tag without
				// looking them up again.
				if (convertView == null) {
					holder = new ViewHolder();

					LayoutInflater inflater =  (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.activity_notice_item, null);
					holder.titleView = (TextView) (convertView.findViewById(R.id.noticeItemText));
					holder.dateView = (TextView) (convertView.findViewById(R.id.noticeDateItemText));

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}
				NoticeItem item = items.get(position);

				// The log number is matched as a whole entry of the stored comma list.
				if( item.title.startsWith(emergencyKeyword) ) {
					// For a stored list "12,34", post 3 tests ",3," against ",12,34," and is
					// treated as unread, even though 34 contains its digit.
					if( !("," + readEmergencyLogNos + ",").contains("," + item.logNo + ",") ) {	// unread emergency logs get a red "<!>" mark
						String uniString = "<!>" + item.title;
						SpannableStringBuilder span = new SpannableStringBuilder(uniString);
						// The span covers indexes 0 to 3, exactly the three characters of "<!>",
						// so only the mark is red.
						span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.titleView.setText(span);
					} else
						holder.titleView.setText(item.title);
				}
				else
					holder.titleView.setText(item.title);

				holder.dateView.setText(item.date);

				holder.titleView.setTag(Integer.valueOf(position));
				holder.dateView.setTag(Integer.valueOf(position));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	public class ViewHolder {
		public TextView titleView;
		public TextView dateView;
	}

	/**
	 * One post as shown in the list; logNo, categoryNo and parentCategoryNo are passed on when its
	 * row is tapped.
	 */
	public class NoticeItem implements Cloneable {
		public String title;
		public String date;
		public String logNo;
		public String categoryNo;
		public String parentCategoryNo;

		// base class needs to implement Cloneable
		@Override
		public Object clone() throws CloneNotSupportedException {
			// super.clone copies the fields, and the copy shares the same String objects as the
			// original.
			NoticeItem m = (NoticeItem) super.clone();
			m.title = title;
			m.date = date;
			m.logNo = logNo;
			m.categoryNo = categoryNo;
			m.parentCategoryNo = parentCategoryNo;
			return m;
		}
	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			AppUtils.logDebug(TextBuilders.appendSimpleName(ItemClickListener.class, new StringBuilder(), " mListViewClickListener"), "------------------------- position : " + position + " clicked !");
			try {
				// Uses the activity's current adapter, whose items are in displayed order, so the
				// position maps straight to the tapped row.
				NoticeItem m = adapter.items.get(position);
				AppUtils.logDebug(getClass().getSimpleName() + " mListViewClickListener", "------------------------- position : " + position + " clicked !");
				AppUtils.logDebug(getClass().getSimpleName() + " mListViewClickListener", "------------------------- data.mLogNo : " + m.logNo);

				Intent i = new Intent(getApplicationContext(), NoticeViewActivity.class);

				i.putExtra("title", m.title);
				i.putExtra("logNo", m.logNo);
				i.putExtra("categoryNo", m.categoryNo);
				i.putExtra("parentCategoryNo", m.parentCategoryNo);
				i.putExtra("readEmergencyLogNoString", readEmergencyLogNos);

				startActivity(i);

			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
