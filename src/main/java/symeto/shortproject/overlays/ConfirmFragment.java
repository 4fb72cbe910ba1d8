/*
 * A plain OK dialog showing the "Msg" argument, with no custom view, no setup and null result
 * data.
 */
package symeto.shortproject.overlays;

import android.os.Bundle;

public class ConfirmFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void exec(Bundle savedState, Bundle args) {

    }

    @Override
    protected Object getData() {
        return null;
    }
}
