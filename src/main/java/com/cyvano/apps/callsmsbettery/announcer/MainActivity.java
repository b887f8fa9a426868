/*
 * Shows the home screen that opens the call, SMS and battery settings screens, and promotes other
 * apps fetched from a server. When a network is up, two AsyncTasks each post this app's package
 * name to an endpoint and parse the JSON "data" array into AdData lists. Each task then sends a
 * code to data_handler, which runs on the main thread: code 1 shows the first new-app entry as a
 * pulsing icon, and code 0 shows up to two random entries in a grid. Tapping either opens a
 * confirmation dialog that leads to the Play Store. Pressing Home kills the process, and Back goes
 * to ExitActivity.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvano.apps.callsmsbettery.announcer.linkclass.AdData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rampo.updatechecker.UpdateChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	GridView gridView;
	/**
	 * Shared by every getView call of GridViewAdapter; it only ever points at the holder of the
	 * row being bound.
	 */
	RecordHolder RecordHolder;
	String pakage_name;
	/**
	 * getAdData posts to this endpoint; its reply fills arrAdData.
	 */
	String link = "http://appserver.example/apps/frontlink.php";
	/**
	 * getNewAppAdData posts to this endpoint; its reply fills arrnewappAdData.
	 */
	String newappfrontlink = "http://appserver.example/apps/getonelink.php";
	/**
	 * getAdData and getNewAppAdData both write this field and then parse it straight away.
	 */
	String responseBody;
	/**
	 * Indices into arrAdData already drawn by AdDataFetch, so the same entry is not picked twice.
	 */
	ArrayList<Integer> random;
	public static String rate_url = "https://play.google.com/store/apps/details?id=";
	/**
	 * Every entry from getAdData except this app's own package; it grows across calls and is never
	 * cleared.
	 */
	ArrayList<AdData> arrAdData = new ArrayList<AdData>();
	/**
	 * The random picks from arrAdData that the grid shows; AdDataFetch replaces it on each run.
	 */
	ArrayList<AdData> arraydata = new ArrayList<AdData>();
	ArrayList<AdData> arraydata_final = new ArrayList<AdData>();
	/**
	 * Entries from getNewAppAdData; only the first one is shown, as the pulsing icon.
	 */
	ArrayList<AdData> arrnewappAdData = new ArrayList<AdData>();
	DisplayImageOptions image_loader_options;
	protected ImageLoader image_loader = ImageLoader.getInstance();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		new UpdateChecker(this);
		UpdateChecker.start();
		
		mContext = this;

		// Must run before any displayImage call in shownewAd, showAd or getView, and the fetches
		// below lead to those calls.
		image_loader.init(ImageLoaderConfiguration.createDefault(this));
		image_loader_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// With no connection nothing is fetched, so staticlink_lay and app_icon keep their layout
		// defaults.
		if (isOnline()) {
			new AdNewAppDataFetch().execute();
			new AdDataFetch().execute();
		}
		// On Home, the task goes to the back, the activity finishes and its own process is killed,
		// so the next launch starts from scratch.
		HomeWatcher mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				Log.e("Home::", "On Home Called...");
				moveTaskToBack(true); 
				finish();
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}

			@Override
			public void onHomeLongPressed() {
			}
		});
		mHomeWatcher.startWatch();
	}

	/**
	 * Takes a View so that it fits the Android click-handler signature; OnSms and OnBattery follow
	 * the same pattern for their pages.
	 */
	public void OnCall(View v) {
		Intent i = new Intent(getApplicationContext(), Call_Page.class);
		startActivity(i);
	}

	public void OnSms(View v) {
		Intent i = new Intent(getApplicationContext(), Sms_Page.class);
		startActivity(i);
	}

	public void OnBattery(View v) {
		Intent i = new Intent(getApplicationContext(), Battery_Page.class);
		startActivity(i);
	}

	public void OnRate(View v) {
		// Appends this app's package name to rate_url; if no app can handle the URI, the exception
		// is only printed.
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(rate_url + getPackageName()));
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	    public void onBackPressed() {
		 // Finishing here means that returning from ExitActivity does not land back on this
		 // screen.
		 Intent localIntent = new Intent(this, ExitActivity.class);
		 startActivity(localIntent);
		 finish();
	}

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo then gives null;
	 * otherwise all three state checks must pass.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses only data.get(0). The icon shrinks from 100% to 90% of its size around its centre over
	 * 600 ms, then reverses, repeating forever.
	 */
	private void shownewAd(final ArrayList<AdData> data) {
		if (data.size() > 0) {
			ImageView appIcon = (ImageView) findViewById(R.id.app_icon);

			ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f,
					0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			appIcon.startAnimation(scaleAnim);
			scaleAnim.setDuration(600);
			scaleAnim.setInterpolator(new LinearInterpolator());
			scaleAnim.setRepeatCount(ScaleAnimation.INFINITE);
			scaleAnim.setRepeatMode(ScaleAnimation.REVERSE);

			AdData adData = data.get(0);

			image_loader.displayImage(adData.getApp_icon(), appIcon);

			appIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads entry 0 when the tap happens, from the same list the icon was loaded
					// from.
					gotoAppStore(data.get(0).getApp_name(), data.get(0)
							.getPackage_name());
				}
			});

		}
	}

	/**
	 * Makes the ad container visible and inflates the grid layout into it. Each call adds one more
	 * inflated child.
	 */
	private void showAd(final ArrayList<AdData> data) {
		if (data.size() > 0) {
			boolean shouldShowad = true;

			if (shouldShowad) {
				RelativeLayout adsmobmainview = (RelativeLayout) findViewById(R.id.staticlink_lay);
				adsmobmainview.setVisibility(View.VISIBLE);

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.fixapplink_layout,
						null);
				adsmobmainview.addView(view);
				gridView = (GridView) view.findViewById(R.id.gridView1);
				GridViewAdapter adapter = new GridViewAdapter(mContext,
						R.layout.fixapplink_listitem, data);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// position indexes the same list the adapter was built on, so the tapped
						// cell and the opened package match.
						gotoAppStore(data.get(position).getApp_name(), data
								.get(position).getPackage_name());
					}
				});
			}
		}
	}

	/**
	 * The dialog can't be dismissed by Back or an outside touch, only with Yes or No. Yes first
	 * tries the market: scheme; if no app handles it, it opens the web page for the same package.
	 */
	private void gotoAppStore(final String title, final String packageName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setMessage("Are you sure you want to open " + title
				+ " in Play Store?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						try {
							mContext.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ packageName)));
						} catch (ActivityNotFoundException anfe) {
							mContext.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ packageName)));
						}
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@SuppressLint("NewApi")
	private void getAdData() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		HttpPost httppost = new HttpPost(link);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			// The server gets a single form field, packagename, which holds this app's package
			// name.
			nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				HttpResponse response = httpclient.execute(httppost);
				responseBody = EntityUtils.toString(response.getEntity());
			} catch (Exception e)
			{
				 e.toString();
				 // A failed request leaves nothing to parse, not the other fetch's response.
				 responseBody = "";
			}
			Log.i("Response : ", responseBody);
			// If the body isn't JSON or has no "data" array, a JSONException is thrown. The outer
			// catch swallows it, and arrAdData keeps whatever it held before.
			JSONObject jObj = new JSONObject(responseBody);
			JSONArray data = jObj.getJSONArray("data");

			for (int i = 0; i < data.length(); i++) {
				JSONObject jData = data.getJSONObject(i);
				String app_name = jData.getString("app_name");
				String package_name = jData.getString("package_name");
				String app_icon = jData.getString("app_icon");

				// Re-read on every pass; the trimmed value is compared with each entry's
				// package_name.
				pakage_name = getApplicationContext().getPackageName();
				pakage_name = pakage_name.trim();

				// Skip the entry for this app itself
				if (!package_name.equals(pakage_name)) {
					AdData data1 = new AdData();
					data1.setApp_name(app_name);
					data1.setPackage_name(package_name);
					data1.setApp_icon(app_icon);
					arrAdData.add(data1);
					// Publishes the whole list to AdData's static holder after each added entry,
					// so the holder always has the list built so far.
					AdData.setArrAdData(arrAdData);
				}
			}		

		} catch (JSONException | IOException e1) {
		}
	}

	@SuppressLint("NewApi")
	private void getNewAppAdData() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		HttpPost httppost = new HttpPost(newappfrontlink);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				HttpResponse response = httpclient.execute(httppost);
				responseBody = EntityUtils.toString(response.getEntity());
			} catch (Exception e)
			{
				 e.toString();
			}
			Log.i("Response : ", responseBody);
			JSONObject jObj = new JSONObject(responseBody);
			JSONArray data = jObj.getJSONArray("data");

			for (int i = 0; i < data.length(); i++) {
				JSONObject jData = data.getJSONObject(i);
				String app_name = jData.getString("app_name");
				String package_name = jData.getString("package_name");
				String app_icon = jData.getString("app_icon");

					AdData data1 = new AdData();
					data1.setApp_name(app_name);
					data1.setPackage_name(package_name);
					data1.setApp_icon(app_icon);
					arrnewappAdData.add(data1);
					AdData.setArrAdData(arrnewappAdData);
			}

		} catch (JSONException | IOException e1) {
		}
	}
	
	/**
	 * Binds each AdData to a row that shows its icon, loaded through image_loader, and its name.
	 * Rows are recycled through convertView.
	 */
	private class GridViewAdapter extends ArrayAdapter<AdData> {
		Context context;
		int layoutResourceId;
		ArrayList<AdData> data = new ArrayList<AdData>();

		public GridViewAdapter(Context mContext, int layoutResourceId,
				ArrayList<AdData> data) {
			super(mContext, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = mContext;
			this.data = data;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				RecordHolder = new RecordHolder();
				RecordHolder.appIcon = (ImageView) row.findViewById(R.id.appicon);
				RecordHolder.appName = (TextView) row.findViewById(R.id.appname);
				row.setTag(RecordHolder);
			}

			// The tag was either just set on a new row or left on a recycled row when it was first
			// inflated, so the cast always finds a RecordHolder.
			RecordHolder = (RecordHolder) row.getTag();
			AdData picture = data.get(position);
			image_loader.displayImage(picture.getApp_icon(),
					RecordHolder.appIcon);
			RecordHolder.appName.setText(picture.getApp_name());
			return row;
		}
	}

	/**
	 * Caches a row's two views, so findViewById runs once per inflated row and not on every bind.
	 */
	static class RecordHolder {
		TextView appName;
		ImageView appIcon;
	}
	
	/**
	 * Created on the main thread with the activity, so showAd and shownewAd touch views from
	 * there. Code 99, sent on exceptions, matches no case and is ignored.
	 */
	private Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (arraydata.size() > 0) {
					showAd(arraydata);
				}
				break;
			case 1:
				if (arrnewappAdData.size() > 0) {
					shownewAd(arrnewappAdData);
				}
				break;
			}
		}
	};
	
	private class AdDataFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getAdData();

				// Draws count distinct indices. Example: with 5 entries, count is 2; if the second
				// draw repeats the first index, i-- retries that slot. With 1 entry, count is 1
				// and only index 0 can be drawn. The loop ends because count never exceeds the
				// list size.
				if (arrAdData.size() > 0) {
					Random rand = new Random();
					arraydata = new ArrayList<AdData>(2);
					random = new ArrayList<Integer>(2);

					// Pick up to two distinct random entries
					int count = Math.min(2, arrAdData.size());
					for (int i = 0; i < count; i++) {
						int RandomNumber = rand.nextInt(arrAdData.size());

						if (!random.contains(RandomNumber)) {
							random.add(RandomNumber);
						} else {
							i--;
							continue;
						}

						AdData application = arrAdData.get(RandomNumber);
						arraydata.add(application);
					}
				}
				// Sent even when nothing was fetched; the handler checks arraydata's size before
				// showing anything.
				data_handler.sendMessage(data_handler.obtainMessage(0));
			} catch (Exception e) {
				data_handler.sendMessage(data_handler.obtainMessage(99));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}
	
	private class AdNewAppDataFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getNewAppAdData();
				// Sent whatever the fetch produced; the handler skips shownewAd when
				// arrnewappAdData is empty.
				data_handler.sendMessage(data_handler.obtainMessage(1));
			} catch (Exception e) {
				data_handler.sendMessage(data_handler.obtainMessage(99));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}
}
