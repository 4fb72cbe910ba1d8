/*
 * Edits a line-height preference and shows a live preview of two sample lines at the chosen
 * height. Each value change resizes the previews and lays them out again. The picker labels show
 * the value divided by 160 with three decimals.
 */
package symeto.shortproject.commands;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import symeto.shortproject.R;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.counters.BasicCounterData;
import symeto.shortproject.counters.SpinnerData;

public class LineHeightCommand extends BaseCountCommand {

    private View preview1, preview2;
    private LinearLayout previewPanel;
    /**
     * Supplies the min, max and current line height.
     */
    private Preferences prefs = Preferences.getPrefs();
    private LinearLayout.LayoutParams layoutParams;

    public LineHeightCommand() {
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both preview lines share one set of layout parameters: full width, content height,
        // pinned to the top left.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    @Override
    void setInitialValues(int value, boolean has_min, int min_value, boolean has_max, int max_value) {
        setTitle(R.string.line_height_text);
        super.setInitialValues(value, true, prefs.getMinLineHeight(ctx), true, prefs.getMaxLineHeight(ctx));
        previewPanel = (LinearLayout) frame.findViewById(R.id.line_height_preview);
        preview1 = View.inflate(ctx, R.layout.preview_line, null);
        preview2 = View.inflate(ctx, R.layout.preview_line_empty, null);
        previewPanel.setVisibility(View.VISIBLE);
        updatePreview(prefs.getLineHeight());
    }

    private void updatePreview(int value) {
        Resources r = ctx.getResources();
        float pixelPerDip = r.getDisplayMetrics().density;
        // Converts density-independent units to pixels. Example: value 20 at density 2.0 gives 40
        // px.
        int height = (int) (value * pixelPerDip);
        preview1.setMinimumHeight(height);
        preview2.setMinimumHeight(height);
        // The views are removed before being added again, because Android rejects adding a view
        // that already has a parent.
        previewPanel.removeAllViews();
        previewPanel.addView(preview1, layoutParams);
        previewPanel.addView(preview2, layoutParams);
    }

    @Override
    protected BasicCounterData getPickerData() {
        return new BasicCounterData(0, 999, R.string.inches, false);
    }

    @Override
    public String displayedValue(int counterId, int value) {
        // Example: value 16 is shown as "0.100".
        return String.format("%.3f", value / 160f);
    }

    @Override
    protected SpinnerData getSpinnerData() {
        // The labels match the steps 1, 4 and 8 passed through the same division by 160.
        return new SpinnerData(1, "LINE_HEIGHT", new int[]{1, 4, 8},
                new String[]{"0.006", "0.025", "0.050"});
    }

    @Override
    public void onValueChanged(int counterId, int newValue) {
        Debug.trace("LineHeightCommand onValueChanged lineHeight", newValue);
        updatePreview(newValue);
        previewPanel.requestLayout();
    }
}
