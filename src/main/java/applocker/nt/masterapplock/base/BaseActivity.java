/*
 * Base screen whose onCreate sets the subclass layout, then calls its hooks in a fixed order
 * (views, toolbar, data, actions), so each later hook can use what earlier ones built.
 */
package applocker.nt.masterapplock.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import applocker.nt.masterapplock.R;

public abstract class BaseActivity extends AppCompatActivity {

    abstract public int getLayoutId();

    abstract public boolean hasBack();

    abstract protected void initAction();

    abstract protected void initData();

    abstract protected void initViews(Bundle savedInstanceState);

    abstract public String setTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the hooks so they can look up views in the inflated layout.
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initToolBar(setTitle(), hasBack());
        initData();
        initAction();
    }

    /**
     * Does nothing when title is null or the layout has no view with the toolbar id; with isBack,
     * tapping the navigation icon finishes this activity.
     */
    protected void initToolBar(String title, boolean isBack) {
        if (title != null) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(title);
                setSupportActionBar(toolbar);
                if (isBack) {
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24);
                    toolbar.setNavigationOnClickListener(view -> finish());
                }
            }
        }
    }


}
