/*
 * Shows either the help page or the about page in a WebView, with back and forward buttons
 * mirroring its history. The "Is help" extra, default true, picks the page and also changes the
 * back key: history is walked first, then the help page asks for confirmation with request code
 * 101, whose OK callback finishes. Button states are polled every 500 ms while the activity is
 * resumed.
 */
package symeto.shortproject.root;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import symeto.shortproject.R;

public class HelpActivity extends RootActivity {

  private WebView _mWebView;
  private boolean isHelp;
  private Handler _timer = null;
  private ImageButton _backward, _forward;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    _mWebView = findViewById(R.id.webView1);

    _backward = findViewById(R.id.button_last);
    _backward.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) { _mWebView.goBack(); }
    });
    _forward = findViewById(R.id.button_forward);
    _forward.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) { _mWebView.goForward(); }
    });

    isHelp = getIntent().getBooleanExtra("Is help", true);

    // On N and later a client returning false keeps link navigation inside this WebView; below N
    // no client is set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      _mWebView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          return false;
        }
      });
    }

    // Restoring the saved state brings back the page and its history after recreation, so the
    // start page is loaded only on a first creation.
    if (savedInstanceState != null)
      _mWebView.restoreState(savedInstanceState);
    else
      loadPage();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new Handler on each resume restarts polling; checkEnable reschedules itself only while
    // _timer is non-null, so after onPause at most one pending run executes and then the loop
    // stops.
    _timer = new Handler();
    checkEnable();
  }

  private void checkEnable() {
    _backward.setEnabled(_mWebView.canGoBack());
    _forward.setEnabled(_mWebView.canGoForward());

    if (_timer != null)
      _timer.postDelayed(new Runnable() {
        public void run() {
          checkEnable();
        }
      }, 500);
  }

  @Override
  public void onPause() {
    super.onPause();

    _timer = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    _mWebView.saveState(outState);
  }

  @Override
  public void onBackPressed() {
    if (_mWebView.canGoBack()) {
      _mWebView.goBack();
    } else if (!isHelp) {
      finish();
    } else {
      showConfirm(R.string.leave_help, 101);
    }
  }

  @Override
  public void onDialogOk(int code, Object explain) { finish(); }

  private void loadPage() {
    // The android_res scheme loads the HTML straight from the app's raw resources.
    String page = "file:///android_res/raw/";

    page += isHelp ? "objective.html" : "about_short_project_planning.html";

    _mWebView.loadUrl(page);
  }

  @Override
  protected int getLayoutId() { return R.layout.help; }

  @Override
  protected int getMenuId() { return 0; }
}
