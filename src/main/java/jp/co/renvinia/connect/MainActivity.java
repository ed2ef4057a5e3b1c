/*
 * Hosts the shop site in a WebView with back, forward, bookmark, share and drawer buttons. The
 * drawer holds saved page links that the user can reorder by drag, open or delete. Link titles and
 * URLs live in two parallel arrays, arrayItem and arrayUrl, which must keep the same length and
 * order. Every edit changes both arrays, saves them as JSON strings in the "Array" preferences and
 * mirrors the change in mAdapter. MyPagerAdapter rows call startDrag and the delete path; the
 * page's JavaScript calls fromJs, which sets jsAccess and can restart the activity through
 * sReload. At start a GCM registration id is fetched in the background, posted to the site, and
 * set as the _tkn cookie after each successful page load.
 */
package jp.co.renvinia.connect;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.renvinia.connect.kunitake.R;

import org.json.JSONArray;

public class MainActivity extends AppCompatActivity {

	WebView myWebView;
	ProgressBar pageProgress;

	/**
	 * GCM registration id set in onPostExecute, empty when registration failed; written into the
	 * _tkn cookie in onPageFinished.
	 */
	String token;
	/**
	 * Parallel to arrayItem: entry i is the URL opened by drawer row i.
	 */
	String[] arrayUrl;
	String[] arrayItem;
	Context context;
	GoogleCloudMessaging gcm;

	ListView mListView;
	MyListAdapter mAdapter;

	private static Toast toast;
	/**
	 * Request code shared by both file-chooser paths; onActivityResult routes on it.
	 */
	private static final int FILECHOOSER_RESULTCODE   = 1;
	/**
	 * Pending single-Uri callback from the older openFileChooser path; answered once in
	 * onActivityResult, then cleared.
	 */
	ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending callback from onShowFileChooser; answered in onActivityResult, or with null when a
	 * newer request replaces it.
	 */
	ValueCallback<Uri[]> uploadMessage;

	/**
	 * Set by onPause so onResume can tell a return from the background apart from a fresh start.
	 */
	private boolean pause = false;
	/**
	 * Becomes true once the page calls statusColor through fromJs; it switches the behaviour of
	 * onResume and of the error path in onPageFinished.
	 */
	boolean jsAccess = false;
	/**
	 * Set by onReceivedError for the current load; read and reset in onPageFinished.
	 */
	boolean nError = false;

	//D&D Sort用
	boolean mSortable = false;
	/**
	 * Current drop row during a drag; -1 until the finger first moves onto a row.
	 */
	int mPosition = -1;
	/**
	 * Row index where the drag began, set by startDrag.
	 */
	int mTarget = -1;
	String mDragString;

	private GoogleApiClient client;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// getArray returns null when nothing is saved yet, which seeds four default links.
		arrayItem = getArray("link");
		arrayUrl = getArray("linkurl");

		if (arrayItem == null) {
			arrayItem = new String[]{"トップページ","アルバム","ジョイント","お問合せ"};
			saveArray(arrayItem, "link");
			arrayUrl = new String[]{"https://portal.example/shop/","https://portal.example/shop/album/","https://portal.example/shop/joint/","https://portal.example/shop/contact/"};
			saveArray(arrayUrl, "linkurl");
		}

		mListView = (ListView)findViewById(R.id.listView1);
		mAdapter = new MyListAdapter(this,this,R.layout.row_some);

		for (String item : arrayItem) {
			mAdapter.add(item);
		}

		mListView.setAdapter(mAdapter);

		// Active only between startDrag and stopDrag; otherwise it returns false so normal
		// scrolling and clicks go through.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (!mSortable) return false;
				int action = event.getAction();

				switch (action) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						// pointToPosition gives -1 outside any row, and such moves are ignored.
						int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());

						if (position >= 0) {
							if (position != mPosition) {

								// Highlights the new drop row and fades the previous one back in;
								// a failure in this visual step is swallowed so the reorder below
								// still runs.
								if (mPosition != -1) {
									try {
										View view1 = mListView.getChildAt(mPosition);
										View view2 = mListView.getChildAt(position);
										view2.setBackgroundColor(Color.parseColor("#FFDADADA"));
										view1.setBackgroundColor(Color.TRANSPARENT);
										view1.setAlpha(0.1f);

										ObjectAnimator animator
												= ObjectAnimator.ofFloat(
												view1, "alpha", 1);
										animator.setStartDelay(300);
										animator.start();

									} catch (Exception e) {
									}
								}
								// The first move removes the row from where the drag began, later
								// moves from the previous drop row. Example: rows A,B,C,D, drag A
								// from 0 onto row 2: remove(0) gives B,C,D, and insert at 2 gives
								// B,C,A,D.
								int from = (mPosition == -1) ? mTarget : mPosition;
								mPosition = position;
								mAdapter.remove(from);
								mAdapter.insert(mDragString,mPosition);
							}
							return true;
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						// Only the adapter changed during the move; here the saved arrays catch up
						// by moving entry first to last. In the example deleteList(0) gives B,C,D
						// and addList(2, …, A) gives B,C,A,D, matching the list. A drop on the
						// start row or without a move saves nothing.
						int first = mTarget;
						int last = mPosition;
						String str = arrayItem[first];
						String url = arrayUrl[first];
						if ((last != -1) && (first != last)) {
							arrayItem = deleteList(first, arrayItem);
							arrayItem = addList(last, arrayItem, str);
							saveArray(arrayItem, "link");
							arrayUrl = deleteList(first, arrayUrl);
							arrayUrl = addList(last, arrayUrl, url);
							saveArray(arrayUrl, "linkurl");
							try{
								View view2 = mListView.getChildAt(last);
								view2.setBackgroundColor(Color.TRANSPARENT);
							}
							catch (Exception e){}
						}
						// Clears the drag state on every release, also when nothing moved.
						stopDrag();
						return true;

					default:
						break;
				}
				return false;
			}
		});

		myWebView = (WebView) findViewById(R.id.webView1);
		pageProgress = (ProgressBar) findViewById(R.id.progressBar2);

		ImageView imageView = (ImageView)findViewById(R.id.action_add);
		imageView.setOnClickListener(iconButtonOnClickListener);
		imageView = (ImageView)findViewById(R.id.action_prev);
		imageView.setOnClickListener(iconButtonOnClickListener);
		imageView = (ImageView)findViewById(R.id.action_next);
		imageView.setOnClickListener(iconButtonOnClickListener);
		imageView = (ImageView)findViewById(R.id.action_share);
		imageView.setOnClickListener(iconButtonOnClickListener);
		imageView = (ImageView)findViewById(R.id.action_menu);
		imageView.setOnClickListener(iconButtonOnClickListener);

		try {
			// Set by sReload; on a plain launch getExtras() is null and the exception is
			// swallowed. Blanking the extra stops this intent from clearing the cache a second
			// time.
			if (getIntent().getExtras().getString("cache").equals("clear")) {
				myWebView.clearCache(true);
				getIntent().putExtra("cache", "");
			}
		}
		catch(Exception e){}

		// Stays hidden until onPageFinished sees a load without a network error.
		myWebView.setVisibility(View.INVISIBLE);

		// Page scripts reach the @JavascriptInterface methods of fromJs as window.appJsInterface.
		myWebView.addJavascriptInterface(new fromJs(this), "appJsInterface");

		WebSettings webSettings = myWebView.getSettings();
		String agent = myWebView.getSettings().getUserAgentString();
		// Appends ANDROIDCCARD, the same value posted as the app parameter at registration.
		myWebView.getSettings().setUserAgentString(agent+ " ANDROIDCCARD");

		myWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

				// A chooser still pending is answered with null first, since each WebView callback
				// expects exactly one reply.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

				uploadMessage = filePathCallback;
				// 5.0以上で対応
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// ファイル容量で制限したい場合は、ここで判定(fileChooserParams.getFileSize())
					Intent intent = fileChooserParams.createIntent();
					try {
						startActivityForResult(intent, FILECHOOSER_RESULTCODE);
					} catch (ActivityNotFoundException e) {
						// With no app to pick files, returning false tells the WebView this
						// callback will not be invoked.
						uploadMessage = null;
						return false;
					}
				}
				return true;
			}

			// These overloads have no @Override: older WebView versions look them up by signature
			// and expect a single Uri, answered through mUploadMessage. The accept type is ignored
			// and only images are offered.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "", "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				//mime_typeは任意
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "画像選択"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "画像選択"), FILECHOOSER_RESULTCODE);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
			{
				// 位置情報はサイトのオリジンにだけ許可する
				callback.invoke(origin, "portal.example".equalsIgnoreCase(Uri.parse(origin).getHost()), false);
			}


			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pageProgress.setProgress(newProgress);
			}

			//フルスクリーンにするために必須
			public CustomView myCustom =  (CustomView)findViewById(R.id.customView);

			// The fullscreen video view currently shown, or null.
			public View mCustomView;
			public WebChromeClient.CustomViewCallback customViewCallback;

			@Override
			public void onShowCustomView(View view,  WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				// Only one custom view at a time: a second request is dismissed at once through
				// its own callback.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
				}
				else {
					// The cast assumes a FrameLayout holder; its first child gets a key listener
					// so back leaves fullscreen.
					FrameLayout frame = (FrameLayout) view;
					View focusedChild = frame.getChildAt(0);
					view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER));
					focusedChild.setOnKeyListener(new View.OnKeyListener() {
						@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
								onHideCustomView();
								return true;
							}
							return false;
						}
					});
					// Fullscreen follows the sensor's rotation; onHideCustomView returns to
					// portrait.
					MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					mCustomView        = view;
					myCustom.setVisibility(View.VISIBLE);
					MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					// 表示してから少し遅らせてカスタムビューを載せる
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							myCustom.addView(mCustomView);
						}
					}, 1000);

					// Kept so onHideCustomView can tell the WebView the view is gone.
					customViewCallback = callback;
				}
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();

				// Does nothing when no custom view is shown.
				if(mCustomView != null) {
					MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					myCustom.removeView(mCustomView);
					this.mCustomView = null;
					customViewCallback.onCustomViewHidden();
					Handler handler = new Handler(Looper.getMainLooper());
					// The fullscreen flag and the container stay for one second after removal,
					// mirroring the delayed add.
					handler.postDelayed(new Runnable() {
						public void run() {
							MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							myCustom.setVisibility(View.INVISIBLE);
						}
					}, 1000);
				}
			}
		});

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view,int errorCode, String description, String failingUrl){
				// Negative codes are the WebViewClient ERROR_* failures such as no connection or
				// host lookup; onPageFinished for the same load reads the flag.
				if(errorCode < 0)nError = true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pageProgress.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				pageProgress.setVisibility(View.INVISIBLE);
				
				// Arrows turn grey when history has no page in that direction.
				if (myWebView.canGoForward()) {
					ImageView imageView = (ImageView)findViewById(R.id.action_next);
					imageView.setImageResource(R.drawable.next);
				}
				else {
					ImageView imageView = (ImageView)findViewById(R.id.action_next);
					imageView.setImageResource(R.drawable.next_gray);
				}
				if (myWebView.canGoBack()) {
					ImageView imageView = (ImageView)findViewById(R.id.action_prev);
					imageView.setImageResource(R.drawable.previous);
				}
				else {
					ImageView imageView = (ImageView)findViewById(R.id.action_prev);
					imageView.setImageResource(R.drawable.previous_gray);
				}

				if (nError == false) {
					// progressBar is the full-screen spinner shown in onResume, separate from the
					// pageProgress bar.
					String cookie = "_tkn="+ token +"; ";
					cookie = cookie + "domain=.portal.example";
					CookieManager.getInstance().setCookie(url, cookie);
					ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressBar);
					progressbar.setVisibility(View.INVISIBLE);
					view.setVisibility(View.VISIBLE);
				}
				else {
				
					// Once the page has used the bridge, goBackOrForward(0) re-navigates to the
					// current history entry.
					if (jsAccess == true) {
						if (view.canGoBackOrForward(0)) {
							view.goBackOrForward(0);
						}
					}

					// The spinner is hidden three seconds later and the user is told the network
					// is unreachable.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar);
							progressbar.setVisibility(View.INVISIBLE);
						}
					}, 3000);

					toast("ネットワークに接続できません");
				}
				// Reset for the next load, failed or not.
				nError = false;

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {



				// Matches http or https URLs that begin with the shop address.
				Pattern pattern = Pattern.compile("^http(|s)://portal.example/shop");
				Matcher matcher = pattern.matcher(url);

				Pattern pattern2 = Pattern.compile("(\\.xml|\\.pdf|\\.csv|\\?csvdownload=)");
				Matcher matcher2 = pattern2.matcher(url);

				// サイト外のURLやダウンロード対象は外部アプリで開く
				if (!matcher.find() || (!matcher.find() && matcher2.find())) {

					webview.stopLoading();
					String str = null;

					try {

						// Hands the URL to whatever app handles it, including non-web schemes.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

						startActivity(intent);
					} catch (Exception e) {

						pattern = Pattern.compile("^line://.*?/text/(.*)$");
						matcher = pattern.matcher(url);
						if (matcher.find()) {
							str = "http://line.me/R/msg/text/?" + matcher.group(1);
						}
						pattern = Pattern.compile("^twitter://.*?message=(.*)$");
						matcher = pattern.matcher(url);
						if (matcher.find()) {
							str = "http://twitter.com/intent/tweet?text=" + matcher.group(1);
						}

						try {
							if (str != null) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
								startActivity(intent);
							}
						} catch (Exception e1) {
							// If the web fallback fails too, returning false lets the WebView try
							// to load the URL itself.
							return false;
						}

					}

					// 外部アプリに渡したURLはWebViewでは読み込まない
					return true;
				}
				// The default returns false, so shop pages load inside the WebView.
				return super.shouldOverrideUrlLoading(webview, url);
			}
		});
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);


		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setBuiltInZoomControls(true);

		// WebPageの情報保存
		webSettings.setSaveFormData(true);
		webSettings.setAllowFileAccess(true);


		webSettings.setSupportMultipleWindows(true);

		// JavaScript window.openのための設定
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


		// The intent's URL is used only if isSiteUrl accepts it; otherwise the shop top page
		// opens.
		String url = getIntent().getStringExtra("url");

		if (url == null || !isSiteUrl(url)) {
			url = "https://portal.example/shop/";
		}

		myWebView.loadUrl(url);




		context = getApplicationContext();
		gcm = GoogleCloudMessaging.getInstance(this);

		registerInBackground();

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	

	/**
	 * Fetches the GCM registration id in doInBackground, then on the main thread stores it in
	 * token and in the intent extra "msg" and posts it to jses.php with Volley. An IOException
	 * gives an empty id and no post; the response and any error are ignored.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					String SENDER_ID = "YOUR_GCM_SENDER_ID";
					msg = gcm.register(SENDER_ID);
				} catch (IOException ex) {
					msg = "";
					Log.d("Error",ex.getMessage());
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				token = msg;
				// getParams reads the id back from this extra when Volley builds the request body.
				getIntent().putExtra("msg",msg);
				// 登録に失敗したときは空のIDを送らない
				if (msg.isEmpty()) return;

				StringRequest stringRequest = new StringRequest(Request.Method.POST,
						"https://portal.example/shop/jses.php",
						new Response.Listener<String>(){

							@Override
							public void onResponse(String s){
							}

						},
						new Response.ErrorListener(){
							@Override
							public void onErrorResponse(VolleyError volleyError){

							}
						}){

					@Override
					public Map<String,String> getParams(){
						String token = getIntent().getExtras().getString("msg");
						Map<String, String> params = new HashMap<String, String>();
						params.put("id",token);
						params.put("owner","shop");
						params.put("notification","push");
						params.put("app","ANDROIDCCARD");
						return params;
					}


					@Override
					protected Response<String>parseNetworkResponse(NetworkResponse response) {
						// Decodes the body with the platform default charset, which is UTF-8 on
						// Android.
						String strUTF8 = new String(response.data);
						return Response.success(strUTF8, getCacheEntry());

					}
				};

				// 2.5 second timeout with Volley's default retry count and backoff multiplier.
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(
						2500,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				stringRequest.setTag("TAG");
				// リクエストキューを作る
				RequestQueue queue = Volley.newRequestQueue(context);
				//リクエストを追加して、リクエストを行う
				queue.add(stringRequest);
			}
		}.execute(null, null, null);
	}
		

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history; at the first page it falls to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();  // 前のページに戻る
				return true;
			}
		}
		else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
			// The hardware menu key toggles the right drawer, like the menu button.
			Log.e("KEY", keyCode + "");
			DrawerLayout drawerLayout =
					(DrawerLayout) findViewById(R.id.drawer_layout);

			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
			else {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Each pending callback is answered once and then cleared, so the next chooser can start.
		if (requestCode==FILECHOOSER_RESULTCODE) {

			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				if (null != uploadMessage) {
					// parseResult turns a cancelled or failed pick into null.
					uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
					uploadMessage = null;
				}
			}
			else if (null != mUploadMessage) {
				Uri result = null;
				// Older path: the picked Uri only on RESULT_OK with data, otherwise null.
				if (intent != null && resultCode == RESULT_OK) result = intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Until the page calls statusColor, each resume shows the full-screen spinner; after a
		// return from the background the page reloads three seconds later, and onPageFinished
		// hides the spinner.
		if (jsAccess == false) {
			ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar);
			progressbar.setVisibility(View.VISIBLE);

			if (pause == true) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					public void run() {
						myWebView.reload();
					}
				}, 3000);

			}
		}
		else {
			// Once the page has used the bridge, a resume opens the current intent's url extra
			// instead, if isSiteUrl accepts it.
			String url = getIntent().getStringExtra("url");
			if (url != null && isSiteUrl(url)) {
				myWebView.loadUrl(url);
			}
		}
		pause = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the newest intent so onResume and getParams read its extras.
		setIntent(intent);
	}

	private boolean isSiteUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String path = uri.getPath();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "portal.example".equalsIgnoreCase(uri.getHost())
				&& path != null && path.startsWith("/shop");
	}


	public void toast(String message) {
		// The toast is static, so the previous one is cancelled instead of queuing.
		if (toast != null) toast.cancel();
		toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Restarts the activity with its own intent and no transition, adding cache=clear so the new
	 * onCreate empties the WebView cache.
	 */
	public void sReload() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		Bundle bundle = new Bundle();
		bundle.putString("cache","clear");
		intent.putExtras(bundle);
		startActivity(intent);

	}

	// *********************************************************
	// アダプターから呼び出す用のメソッド
	// *********************************************************
	public void startDrag(String str, int position) {
		// Records the start row and title and turns on the list touch listener; mPosition stays -1
		// until the first move.
		this.mPosition = -1;
		this.mTarget = position;
		this.mSortable = true;
		this.mDragString = str;
		mAdapter.notifyDataSetChanged();
	} // end method

	// D&Dを終了するメソッド
	public void stopDrag() {
		this.mPosition = -1;
		this.mTarget = -1;
		this.mSortable = false;
		this.mDragString = null;
		mAdapter.notifyDataSetChanged();
	} // end method


	final private View.OnClickListener iconButtonOnClickListener = new View.OnClickListener() {
		@SuppressLint("SetJavaScriptEnabled")
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.action_prev:
					myWebView.goBack();
					break;
				case R.id.action_next:
					myWebView.goForward();
					break;
				case R.id.action_add:
					
					// Adds the current page as the first drawer link.
					String title = myWebView.getTitle();
					String urlStr = myWebView.getUrl();


					// The four default pages get fixed titles; others keep the page title up to
					// the first | and space, so "News | Shop" becomes "News " with a trailing
					// space.
					if (urlStr.equals("https://portal.example/shop/")) {
						title = "トップページ";
					}
					else if (urlStr.equals("https://portal.example/shop/album/")) {
						title = "アルバム";
					}
					else if (urlStr.equals("https://portal.example/shop/joint/")) {
						title = "ジョイント";
					}
					else if (urlStr.equals("https://portal.example/shop/contact/")) {
						title = "お問合せ";
					}


					else {
						String[] list;
						list = title.split("\\|\\s", 0);
						title = list[0];
					}
					// A link with the same URL is removed first, so the page appears once and
					// moves to the top.
					for (int i = 0; i < arrayUrl.length; i++) {
						try {
							if (arrayUrl[i].equals(urlStr)) {
								mAdapter.remove(i);
								arrayItem = deleteList(i, arrayItem);
								arrayUrl = deleteList(i, arrayUrl);
								saveArray(arrayItem, "link");
								saveArray(arrayUrl, "linkurl");
								break;
							}
						} catch (Exception e) {}
					}

					// Sized from arrayItem after that removal and filled in the same order,
					// keeping both arrays parallel.
					String[] newItem = new String[arrayItem.length + 1];
					String[] newUrl = new String[arrayItem.length + 1];

					newItem[0] = title;
					newUrl[0] = urlStr;
					for (int i = 0; i < arrayItem.length; i++) {
						newItem[i + 1] = arrayItem[i];
						newUrl[i + 1] = arrayUrl[i];
					}
					saveArray(newItem, "link");
					saveArray(newUrl, "linkurl");
					arrayItem = newItem;
					arrayUrl = newUrl;
					mAdapter.insert(newItem[0],0);

					break;
				case R.id.action_menu:


					DrawerLayout drawerLayout =
							(DrawerLayout) findViewById(R.id.drawer_layout);
					if(drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
					else {
						drawerLayout.openDrawer(Gravity.RIGHT);
					}
					break;
				case R.id.action_share:

					// Sends the page title as subject and the URL as text to an app picked from a
					// chooser.
					ShareCompat.IntentBuilder
							.from(MainActivity.this)

							.setChooserTitle("どのアプリでシェアしますか？")
							.setEmailTo(new String[]{""}) // 文字列配列に複数アドレスを設定可能
							.setSubject(myWebView.getTitle())

							.setText(myWebView.getUrl())
							.setType("text/plain")
							.startChooser();

					break;
			}
		}
	};

	/**
	 * Stores the array as one JSON string under key; commit writes synchronously. If building the
	 * JSON throws, an empty string is saved, which getArray reads as missing.
	 */
	final void saveArray(String[] array, String key)
	{
		StringBuffer stringBuffer = new StringBuffer();
		try {
			JSONArray jsonArray = new JSONArray(Arrays.asList(array));
			stringBuffer.append( jsonArray.toString() );
		} catch (Exception e) { }

		if (stringBuffer != null) {
			String strSaveData = stringBuffer.toString();
			SharedPreferences filePref = getSharedPreferences("Array",MODE_PRIVATE);
			filePref.edit().putString(key,strSaveData).commit();
		}
	}




	/**
	 * Returns null when the key is absent, empty or not valid JSON.
	 */
	private String[] getArray(String key)
	{
		String[] strRet = null;
		SharedPreferences filePref = getSharedPreferences("Array",MODE_PRIVATE);
		String strJson = filePref.getString(key, "");
		if (strJson!=null && strJson.length()!=0) {
			try {
				JSONArray jsonArray = new JSONArray(strJson);
				strRet = new String[jsonArray.length()];
				for(int intCnt=0; intCnt<jsonArray.length(); intCnt++) {
					strRet[intCnt] = jsonArray.optString(intCnt);
				}
			} catch (Exception e) {
				strRet = null;
			}
		}
		return strRet;
	}




	/**
	 * Returns a new array one longer with addLine at index; index equal to source.length appends.
	 * Example: addList(1, [a,b], x) gives [a,x,b].
	 */
	final String[] addList(int index, String[] source, String addLine) {
		String[] output = new String[source.length+1];
		int j = 0;
		for (int i = 0; i < source.length+1; i++) {
			if (index == i){
				output[j] = addLine;
				j++;
			}
			if( i < source.length){
				output[j] = source[i];
				j++;
			}
		}
		return output;
	}


	/**
	 * Returns a new array one shorter without the entry at index. Example: deleteList(1, [a,b,c])
	 * gives [a,c]. Index must be in range, or the copy overruns the shorter array.
	 */
	final String[] deleteList(int index, String[] source) {
		String[] output = new String[source.length-1];
		int j = 0;
		for (int i = 0; i < source.length; i++) {
			if (index != i){
				output[j] = source[i];
				j++;
			}
		}
		return output;
	}


}
