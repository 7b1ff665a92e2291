/*
 * Lists apps the user can lock, plus header rows and function rows that hold the intruder,
 * disguise lock and photo vault shortcuts. Tapping an app row or its checkbox flips that AppLock's
 * locked flag and passes it to AppLockManager.deleteOrSave. Two lists are kept: appLocksOrigin
 * holds the full data, and appLocks is what is shown, which ItemFilter narrows by app name while
 * keeping header and function rows. updateData points both at the new list, so any filtered view
 * is dropped until the filter runs again.
 */
package applocker.nt.masterapplock.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.database.AppLockManager;
import applocker.nt.masterapplock.models.AppLock;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AppLockAdapter extends RecyclerView.Adapter<AppLockAdapter.MyHolder> implements Filterable {
    /**
     * View type codes. A row flagged as both header and function is treated as a header, because
     * getItemViewType checks isHeader first.
     */
    private static final int ROW_APP = 0;
    private static final int ROW_HEADER = 1;
    private static final int ROW_FUNCTION = 2;
    private Context context;
    /**
     * appLocks feeds the RecyclerView, while appLocksOrigin is read only by the filter as its
     * unfiltered source.
     */
    private List<AppLock> appLocks, appLocksOrigin;
    /**
     * Number of unseen intruder entries, shown as a badge on the function row.
     */
    private int totalUnseen;
    private AppLockManager appLockManager;
    private FunctionAdvance functionAdvance;
    private ItemFilter filter;

    public AppLockAdapter(Context context, List<AppLock> appLocks) {
        this.context = context;
        this.appLocksOrigin = appLocks;
        this.appLocks = appLocks;
        appLockManager = AppLockManager.getInstance();
        filter = new ItemFilter();
    }

    public void updateData(List<AppLock> appLocks, int totalUnseen) {
        // Both lists now refer to the same new list, which discards any earlier filter result.
        this.totalUnseen = totalUnseen;
        this.appLocks = appLocks;
        this.appLocksOrigin = appLocks;
        notifyDataSetChanged();
    }

    public void updateTotalSeen(int totalUnseen) {
        this.totalUnseen = totalUnseen;
        notifyDataSetChanged();
    }

    public void updatePermissionCamera(boolean allow) {
        notifyDataSetChanged();
    }

    public void setFunctionAdvance(FunctionAdvance functionAdvance) {
        this.functionAdvance = functionAdvance;
    }

    @Override
    public int getItemViewType(int position) {
        AppLock appLock = appLocks.get(position);
        if (appLock.isHeader()) {
            return ROW_HEADER;
        }
        if (appLock.isFunction()) {
            return ROW_FUNCTION;
        }
        return ROW_APP;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case ROW_APP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
                break;
            case ROW_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_header, parent, false);
                break;
            case ROW_FUNCTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function, parent, false);
                break;
            // getItemViewType returns only the three codes above, so this fallback to the app row
            // layout is not reached from it.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
                break;
        }
        return new MyHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.setData(appLocks.get(position));
    }

    @Override
    public int getItemCount() {
        return appLocks != null ? appLocks.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView lblName, lblIntruderAlert;
        private ImageView imgApp;
        private RelativeLayout relApp, lnlIntruder, lnlDisguiseLock, lnlPhotoVault;
        private CheckBox chkLock;

        public MyHolder(View itemView, int viewType) {
            super(itemView);
            // Every view is looked up whatever the row type. Any id the inflated layout lacks
            // leaves its field null, and setData touches only the fields of the row's own type.
            lblName = itemView.findViewById(R.id.lbl_name);
            imgApp = itemView.findViewById(R.id.img_app);
            relApp = itemView.findViewById(R.id.rel_app);
            chkLock = itemView.findViewById(R.id.chk_lock);
            lblIntruderAlert = itemView.findViewById(R.id.lbl_intruder_alert);
            lnlIntruder = itemView.findViewById(R.id.rel_intruder);
            lnlDisguiseLock = itemView.findViewById(R.id.rel_disguise_lock);
            lnlPhotoVault = itemView.findViewById(R.id.rel_photo_vault);
        }

        private void setData(AppLock appLock) {
            if (appLock.isFunction()) {
                setFunction();
            } else {
                lblName.setText(appLock.getAppName());
                // Headers show only their name.
                if (!appLock.isHeader()) {
                    setDataApp(appLock);
                }
            }
        }

        private void setDataApp(AppLock appLock) {
            chkLock.setChecked(appLock.isLocked());
            // Clearing when there is no icon stops a reused holder from keeping the previous row's
            // image.
            if (appLock.getIconApp() != null) {
                Glide.with(context).load(appLock.getIconApp()).into(imgApp);
            } else {
                Glide.with(context).clear(imgApp);
            }
            // The checkbox is set to the new state before the model flag is toggled, so the box
            // and the model stay in step. relApp repeats the same three steps, so a tap anywhere
            // on the row acts like a tap on the box.
            chkLock.setOnClickListener(v -> {
                chkLock.setChecked(!appLock.isLocked());
                appLock.setLocked(!appLock.isLocked());
                appLockManager.deleteOrSave(appLock);
            });
            relApp.setOnClickListener(v -> {
                chkLock.setChecked(!appLock.isLocked());
                appLock.setLocked(!appLock.isLocked());
                appLockManager.deleteOrSave(appLock);
            });
        }

        private void setFunction() {
            if (totalUnseen > 0) {
                lblIntruderAlert.setVisibility(View.VISIBLE);
                // The badge is capped at two digits: 7 shows "7", 99 shows "99" and 150 shows
                // "99+". Zero or below hides the badge.
                String number = totalUnseen < 100 ? String.valueOf(totalUnseen) : "99+";
                lblIntruderAlert.setText(number);
            } else {
                lblIntruderAlert.setVisibility(View.GONE);
            }
            // Each shortcut checks functionAdvance at click time, so taps before
            // setFunctionAdvance is called do nothing.
            lnlIntruder.setOnClickListener(v -> {
                if (functionAdvance != null) {
                    functionAdvance.intruderCallback();
                }
            });
            lnlDisguiseLock.setOnClickListener(v -> {
                if (functionAdvance != null) {
                    functionAdvance.disguiseLockCallback();
                }
            });
            lnlPhotoVault.setOnClickListener(v -> {
                if (functionAdvance != null) {
                    functionAdvance.photoVaultCallback();
                }
            });
        }
    }

    private class ItemFilter extends Filter {
        /**
         * Filter runs this off the main thread. It builds a new list instead of touching appLocks,
         * and publishResults swaps the result in on the main thread.
         */
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Matching is a case-insensitive substring test: "edi" matches "Photo Editor", and an
            // empty query keeps every row.
            String filterString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();
            int size = appLocksOrigin.size();
            ArrayList<AppLock> filteredList = new ArrayList<>(size);
            AppLock appLock;
            for (int i = 0; i < size; i++) {
                appLock = appLocksOrigin.get(i);
                // Header and function rows always pass, so section titles and the shortcut row
                // stay visible while searching.
                if (appLock.isHeader() || appLock.isFunction() || appLock.getAppName().toLowerCase().contains(filterString)) {
                    filteredList.add(appLock);
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is replaced; appLocksOrigin keeps the full data for the next
            // query.
            appLocks = (ArrayList<AppLock>) results.values;
            notifyDataSetChanged();
        }
    }

    public interface FunctionAdvance {
        void intruderCallback();

        void disguiseLockCallback();

        void photoVaultCallback();
    }
}
