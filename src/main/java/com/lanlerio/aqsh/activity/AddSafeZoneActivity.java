/*
 * Screen for adding a safe zone on a map. It inflates one of two layouts and binds the map, the
 * zoom buttons, the radius seek bar, the progress label, the name field and the OK button. These
 * widgets are exposed through the FormView getters of the interface that SafeZonePresenter is
 * built with in getAction. The getter names do not match what they return: getTitleView gives the
 * OK button, getContentView and getFooterView give the zoom buttons, and getPresenter gives the
 * map. Each activity lifecycle callback is forwarded to the map view.
 */
package com.lanlerio.aqsh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.presenter.SafeZonePresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.aqsh.view2.FormView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import map.view.MapController;

import net.qiujuer.genius.ui.widget.SeekBar;

/**
 * Reachable through the router path device/addSafeZone, with the parameter named PARAM parsed as
 * an integer.
 */
@Router(value = "device/addSafeZone", intParams = "PARAM")
public class AddSafeZoneActivity extends BaseActivity<SafeZonePresenter> implements FormView {

    private MapController mapView;
    private SeekBar seekBar;
    private TextView currentProgressView;
    private View scaleDownView;
    private View scaleUpView;
    private TextView okButton;
    private EditText nameEdit;

    @Override
    public TextView getTitleView() {
        return okButton;
    }

    @Override
    public SeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public TextView getSubtitleView() {
        return currentProgressView;
    }

    @Override
    public int getLayoutId() {
        // Uses the alternate layout when AppUtils reports the feature disabled, otherwise the
        // default one; both must contain every id looked up in initViews, or the later calls on
        // those fields fail.
        return AppUtils.isFeatureDisabled(getContext()) ? R.layout.device_hms_add_safe_zone : R.layout.device_add_safe_zone;
    }

    @Override
    public SafeZonePresenter getAction() {
        return new SafeZonePresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mapView = (MapController)findViewById(R.id.map_view);
        scaleDownView = (View) findViewById(R.id.btnScaleDown);
        scaleUpView = (View) findViewById(R.id.btnScaleUp);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        currentProgressView = (TextView) findViewById(R.id.safe_area_tv_current_progress);

        okButton = (TextView) findViewById(R.id.btn_ok);
        // The OK button is forced visible regardless of its layout setting.
        okButton.setVisibility(View.VISIBLE);

        nameEdit = (EditText)findViewById(R.id.et_name);
    }

    @Override
    public View getContentView() {
        return scaleUpView;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(getTitleRes());

        // Relies on mapView already being bound by initViews; the map must get onCreate with the
        // saved state before the forwarded onResume reaches it.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending toast so it does not outlive the screen, then tears down the map.
        ToastUtils.obtain().cancel();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map write its own state into the same bundle it later receives in onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public View getFooterView() {
        return scaleDownView;
    }

    @Override
    public EditText getInputField() {
        return nameEdit;
    }

    @Override
    public MapController getPresenter() {
        return mapView;
    }

    public int getTitleRes() {
        return R.string.safe_area;
    }
}
