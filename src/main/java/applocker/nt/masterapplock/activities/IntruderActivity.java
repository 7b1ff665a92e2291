package applocker.nt.masterapplock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.adapters.IntruderAdapter;
import applocker.nt.masterapplock.base.BaseActivity;
import applocker.nt.masterapplock.constants.IntentConstant;
import applocker.nt.masterapplock.database.IntruderImageManager;
import applocker.nt.masterapplock.models.IntruderImage;

/**
 * The intruder photos, newest first; opening the screen marks them seen.
 */
public class IntruderActivity extends BaseActivity implements IntruderAdapter.IntruderCallback {
    private RecyclerView rcvIntruder;

    @Override
    public int getLayoutId() {
        return R.layout.activity_list;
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
        rcvIntruder = findViewById(R.id.rcv_list);
        rcvIntruder.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        IntruderImageManager intruderImageManager = new IntruderImageManager(this);
        IntruderAdapter intruderAdapter = new IntruderAdapter(this, intruderImageManager.getAllIntruderImages(), getPackageManager());
        intruderAdapter.setIntruderCallback(this);
        rcvIntruder.setAdapter(intruderAdapter);
        intruderImageManager.updateSeenAll();
    }

    @Override
    protected void initAction() {
    }

    @Override
    public void gotoScreen(IntruderImage intruderImage) {
        Intent intent = new Intent(this, IntruderDetailActivity.class);
        intent.putExtra(IntentConstant.KEY_ID_INTRUDER, intruderImage.getId());
        startActivity(intent);
    }
}
