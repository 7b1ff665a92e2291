/*
 * Backs a list of launcher icon choices, marks the active one with a check, and switches the app's
 * launcher icon and name when another is tapped. positionChoose holds the active index. chooseIcon
 * applies the change through AppIconNameChanger, shows a toast, saves the index with SpUtil under
 * POSITION_APP_ICON, then redraws the list so the check moves to the new row.
 */
package applocker.nt.masterapplock.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.constants.AppConstant;
import applocker.nt.masterapplock.constants.SpConstant;
import applocker.nt.masterapplock.models.AppIconLauncher;
import applocker.nt.masterapplock.utils.ConfirmUtil;
import applocker.nt.masterapplock.utils.SpUtil;

import in.myinnos.library.AppIconNameChanger;

import java.util.List;

public class IconAppArrayAdapter extends ArrayAdapter {
    private Activity activity;
    private List<AppIconLauncher> items;
    /**
     * Index of the icon in use; the caller sets it first and chooseIcon updates it.
     */
    private int positionChoose;

    /**
     * The count and the items are read directly from the items field.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppIconLauncher getItem(int position) {
        return items.get(position);
    }

    public IconAppArrayAdapter(Activity activity, List<AppIconLauncher> items, int position) {
        super(activity, R.layout.item_icon_lauchner, items);
        this.activity = activity;
        this.items = items;
        this.positionChoose = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView);
    }

    private View initView(int position, View convertView) {
        View view;
        // convertView is reused when the list supplies one; only fresh views are inflated.
        if (convertView == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_icon_lauchner, null, false);
        } else {
            view = convertView;
        }
        RelativeLayout relIconApp = view.findViewById(R.id.rel_choose);
        ImageView imgLauncher = view.findViewById(R.id.img_launcher);
        TextView lblName = view.findViewById(R.id.lbl_name);
        ImageView imgCheck = view.findViewById(R.id.img_check);
        final AppIconLauncher appIconLauncher = getItem(position);
        imgLauncher.setImageResource(appIconLauncher.getIconResource());
        lblName.setText(appIconLauncher.getName());
        // INVISIBLE keeps the check mark's space on unchosen rows, so the rows stay the same size.
        imgCheck.setVisibility(positionChoose == position ? View.VISIBLE : View.INVISIBLE);
        relIconApp.setOnClickListener(v -> chooseIcon(appIconLauncher, position));
        return view;
    }

    private void chooseIcon(AppIconLauncher appIconLauncher, int position) {
        // Tapping the icon already in use does nothing.
        if (positionChoose != position) {
            // The chosen active name is enabled and the listed names are disabled for this
            // package, and setNow applies the change straight away.
            AppIconNameChanger appIconNameChanger = new AppIconNameChanger.Builder(activity)
                    .activeName(appIconLauncher.getActiveName())
                    .disableNames(appIconLauncher.getDisableNames())
                    .packageName(AppConstant.PACKAGE_NAME)
                    .build();
            appIconNameChanger.setNow();
            String message;
            // Index 1 gets the calculator message; every other index gets the restore message.
            if (position == 1) {
                message = "Disguised as a Calculator. Processing...";
            } else {
                message = "Restored to original icon.  Processing...";
            }
            ConfirmUtil.toastMessage(activity, message);
            // The index is updated and saved before notifyDataSetChanged, so the redraw puts the
            // check on the new row.
            positionChoose = position;
            SpUtil.getInstance().putInt(SpConstant.POSITION_APP_ICON, positionChoose);
            notifyDataSetChanged();
        }
    }
}
