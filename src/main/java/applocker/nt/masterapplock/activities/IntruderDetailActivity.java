package applocker.nt.masterapplock.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.base.BaseActivity;
import applocker.nt.masterapplock.constants.IntentConstant;
import applocker.nt.masterapplock.database.IntruderImageManager;
import applocker.nt.masterapplock.models.IntruderImage;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * One intruder photo with the app it was taken on and its time.
 */
public class IntruderDetailActivity extends BaseActivity {
    private ImageView imgIntruder;
    private TextView lblName, lblTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_intruder_detail;
    }

    @Override
    public boolean hasBack() {
        return true;
    }

    @Override
    public String setTitle() {
        return getString(R.string.intruder);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        imgIntruder = findViewById(R.id.img_intruder);
        lblName = findViewById(R.id.lbl_name);
        lblTime = findViewById(R.id.lbl_time);
    }

    @Override
    protected void initData() {
        long id = getIntent().getLongExtra(IntentConstant.KEY_ID_INTRUDER, 0);
        IntruderImage intruderImage = new IntruderImageManager(this).getIntruderById(id);
        lblTime.setText(intruderImage.getTime());
        Glide.with(this).load(new File(intruderImage.getPathImage())).into(imgIntruder);
        PackageManager packageManager = getPackageManager();
        try {
            lblName.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(intruderImage.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            lblName.setText(intruderImage.getPackageName());
        }
    }

    @Override
    protected void initAction() {
    }
}
