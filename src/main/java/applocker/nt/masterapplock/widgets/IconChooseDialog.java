/*
 * Shows a dialog listing two launcher icon choices, the original and a fake calculator, in a
 * ListView. When the dialog is created it reads the saved choice from SpUtil and hands it, with
 * the list, to IconAppArrayAdapter, which renders the rows.
 */
package applocker.nt.masterapplock.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ListView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.adapters.IconAppArrayAdapter;
import applocker.nt.masterapplock.constants.AppConstant;
import applocker.nt.masterapplock.constants.SpConstant;
import applocker.nt.masterapplock.models.AppIconLauncher;
import applocker.nt.masterapplock.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class IconChooseDialog extends Dialog {
    /**
     * Kept as the Activity so the adapter receives it directly, rather than the dialog's themed
     * context.
     */
    private Activity activity;
    private ListView lsvIcon;
    private int positionChoose;

    public IconChooseDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_launcher);
        lsvIcon = findViewById(R.id.lsv_icon);
        // This is an index into the list built below. It defaults to 0, the original icon, when
        // nothing has been saved yet.
        positionChoose = SpUtil.getInstance().getInt(SpConstant.POSITION_APP_ICON, 0);

        IconAppArrayAdapter arrayAdapter = new IconAppArrayAdapter(activity,getListAppIcon(),positionChoose);
        lsvIcon.setAdapter(arrayAdapter);

    }


    /**
     * Order matters: index 0 is the original icon and index 1 the calculator, matching the saved
     * position. The two entries mirror each other: each names its own activity as active and the
     * other's as disabled.
     */
    private List<AppIconLauncher> getListAppIcon(){
        List<AppIconLauncher> appIconLaunchers = new ArrayList<>();
        AppIconLauncher defaultApp = new AppIconLauncher();
        defaultApp.setName("Original Icon");
        defaultApp.setIconResource(R.mipmap.ic_launcher);
        defaultApp.setActiveName(AppConstant.ACTIVITY_NAME_DEFAULT);
        List<String> listDisable = new ArrayList<>();
        listDisable.add(AppConstant.ACTIVITY_NAME_CALCULATOR);
        defaultApp.setDisableNames(listDisable);

        appIconLaunchers.add(defaultApp);
        AppIconLauncher calculatorApp = new AppIconLauncher();
        calculatorApp.setName("Fake Icon");
        calculatorApp.setIconResource(R.mipmap.ic_launcher_calculator);
        calculatorApp.setActiveName(AppConstant.ACTIVITY_NAME_CALCULATOR);
        List<String> disableList = new ArrayList<>();
        disableList.add(AppConstant.ACTIVITY_NAME_DEFAULT);
        calculatorApp.setDisableNames(disableList);

        appIconLaunchers.add(calculatorApp);

        return appIconLaunchers;
    }

}
