/*
 * Base for the app's activities: it inflates the layout from getLayoutId, builds the options menu
 * from getMenuId, sends the help and about items to HelpActivity, and offers toasts, a confirm
 * dialog, a PDF selector and ad loading. On creation, if Global holds no project and the intent
 * carries a "Proj bundle" extra, that bundle is given to Global and compute runs, which makes
 * Global rebuild the project from it. Dialogs carry a request code, and subclasses override
 * onDialogOk and onDialogsCanceled to act on it.
 */
package symeto.shortproject.root;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.model.Project;
import symeto.shortproject.overlays.ConfirmFragment;
import symeto.shortproject.overlays.PdfSelector;

public abstract class RootActivity  extends AppCompatActivity {

  protected View activityFrame;
  protected Bundle savedState;
  protected boolean projectRestored;

  private int _createdMenuId;

  private static Resources resources;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Debug.trace("RootActivity onCreateWithMenu");

    // Stored statically on every creation so Global.getResources works without a Context; the most
    // recently created activity's resources win.
    resources = getResources();

    super.onCreate(savedInstanceState);

    // True whenever Global had no project at creation, even when no bundle extra follows; onResume
    // resets it, so it only marks the creation pass.
    projectRestored = Global.checkProjectNull(this);

    Preferences.checkForCreated(this);

    if (projectRestored && getIntent().hasExtra("Proj bundle")) {

      Debug.trace("RootActivity onCreate restauration du projet");

      Global.restoreProjectBundle(getIntent().getBundleExtra("Proj bundle"));

      // Global.compute calls getProject, which builds the project from the bundle just restored; a
      // failure shows a toast.
      compute();
    }

    this.savedState = savedInstanceState;

    activityFrame = View.inflate(this, getLayoutId(), null);

    setContentView(activityFrame);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    savedState = outState;
  }

  @Override
  protected void onResume() {
    super.onResume();

    Preferences.checkForCreated(this);

    projectRestored = false;
  }

  protected abstract int getLayoutId();

  public static Resources getProjectResources () { return resources; }

  protected Project getProject() { return Global.getProject(); }

  //----------- ActionsBar ------------

  protected abstract int getMenuId();

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    int resId = getMenuId();

    if (resId != 0)
      getMenuInflater().inflate(resId, menu);
    // Remembers which menu was inflated so onPrepareOptionsMenu can tell when getMenuId now
    // returns another one; returning false for 0 shows no menu.
    _createdMenuId = resId;

    return resId != 0;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    int resId = getMenuId();

    if (resId != 0) {
      // The menu is cleared and re-inflated only when the id changed, so an unchanged menu keeps
      // its items and their visibility.
      if (resId != _createdMenuId) {
        menu.clear();

        getMenuInflater().inflate(resId, menu);
        _createdMenuId = resId;
      }
    }

    return resId != 0;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.item_help :
        startHelpActivity(true);
        break;

      case R.id.item_about:
        startHelpActivity(false);
        break;

      // Unhandled items return false so the framework or a subclass can handle them.
      default:
        return false;
    }

    return true;
  }

  protected void startHelpActivity(boolean isHelp) {
    Intent activityIntent = new Intent(this, HelpActivity.class);

    activityIntent.putExtra("Is help", isHelp);

    startActivity(activityIntent);
  }

  public static void updateItemVisibility(Menu menu, int id, boolean visible) {
    MenuItem item = menu.findItem(id);

    if (item != null)
      item.setVisible(visible);
  }

  public void showToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

    Debug.trace( "RootActivity showToast : " + msg );
  }

  public void showToast(int strId) { showToast(getString(strId)); }

  public void showRequestFailure(String message) {
    Debug.error("ShowRequestFailure " + message);

    showToast(R.string.request_failure);
  }

  public void onDialogsCanceled(int code) { Debug.trace("RootActivity onCommandCanceled"); }

  public void onDialogOk(int code, Object explanation) {}

  /**
   * Every dialog receives its request id under "Code", alongside the dialog-specific keys added by
   * the callers.
   */
  private Bundle getCodeArgs(int requestId) {
    Bundle args = new Bundle();

    args.putInt("Code", requestId);

    return args;
  }

  protected void showConfirm(int msgId, int requestId) {
    showConfirm(getString(msgId), requestId);
  }

  private void showConfirm(String message, int requestId) {
    Bundle args = getCodeArgs(requestId);

    args.putString("Msg", message);

    ConfirmFragment dialog = new ConfirmFragment();

    dialog.setArguments(args);
    dialog.show(getSupportFragmentManager(), "confirm");
  }

  /**
   * The name goes under "Msg" and the integer under "Int data", next to the request code.
   */
  protected void showPdfselector(int requestId, String pdfName, int pdfData) {
    Bundle args = getCodeArgs(requestId);

    args.putString("Msg", pdfName);
    args.putInt("Int data", pdfData);

    PdfSelector dialog = new PdfSelector();

    dialog.setArguments(args);
    dialog.show(getSupportFragmentManager(), "pdf");
  }

  public void compute() {
    // Fails both when there is no project and when the computation itself returns false.
    if (! Global.compute())
      showToast(R.string.compute_failure);
  }

  /**
   * The ad SDK is initialized even when the current layout has no adView; a request is made only
   * when that view exists.
   */
  protected void loadAds() {
    MobileAds.initialize(getApplicationContext());

    AdView adView = findViewById(R.id.adView);

    if (adView != null) {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
  }
}
