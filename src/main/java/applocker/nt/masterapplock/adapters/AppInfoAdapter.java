/*
 * Shows installed apps in a RecyclerView. Entries flagged as headers use a header layout, and app
 * entries use a row layout with name, APK size, icon and a delete button. Header entries also act
 * as sticky section headers: HeaderItemDecoration asks this adapter whether a position is a
 * header, which header sits above an item, and how to fill the header view. Deleting is left to a
 * registered DeleteCallback, which receives the package name.
 */
package applocker.nt.masterapplock.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.text.BidiFormatter;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.models.AppInfo;
import applocker.nt.masterapplock.widgets.HeaderItemDecoration;

import com.bumptech.glide.Glide;

import java.util.List;

public class AppInfoAdapter extends RecyclerView.Adapter<AppInfoAdapter.MyHolder> implements HeaderItemDecoration.StickyHeaderInterface {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder to pick the
     * header or the row layout.
     */
    private static final int HEADER = 1;
    private static final int ROW = 2;
    private Context context;
    /**
     * One list serves both the rows and the sticky header lookups. updateData replaces it
     * wholesale, and a null list reads as empty.
     */
    private List<AppInfo> appsInfo;
    private DeleteCallback deleteCallback;

    public AppInfoAdapter(Context context, List<AppInfo> appsInfo) {
        this.context = context;
        this.appsInfo = appsInfo;
    }

    public void updateData(List<AppInfo> appsInfo) {
        this.appsInfo = appsInfo;
        notifyDataSetChanged();
    }

    public List<AppInfo> getAppsInfo(){
        return this.appsInfo;
    }


    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // No null check is needed here: getItemCount reports 0 when appsInfo is null, and
        // RecyclerView only asks for positions below that count.
        AppInfo appInfo = appsInfo.get(position);
        if (appInfo.isHeader()) {
            return HEADER;
        }
        return ROW;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_info_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_info, parent, false);
        }
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.setData(appsInfo.get(position));
    }

    @Override
    public int getItemCount() {
        return appsInfo != null ? appsInfo.size() : 0;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks backwards from the item until a header is met. For [H0, A1, A2, H3, A4], item 4
        // yields 3 and item 2 yields 0. If no header exists at or before the item, the walk steps
        // below zero and position 0 is returned.
        int position = itemPosition;
        while (!isHeader(position)) {
            position--;
            if (position < 0) {
                position = 0;
                break;
            }
        }
        return position;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        TextView textView = header.findViewById(R.id.lbl_name);
        textView.setText(appsInfo.get(headerPosition).getAppName());
    }

    @Override
    public boolean isHeader(int position) {
        // Any position outside 0..size-1 returns false instead of throwing, so
        // getHeaderPositionForItem can step below zero and the decoration can probe past the end.
        if (position < 0) {
            return false;
        }
        if (appsInfo == null || appsInfo.size() < position + 1) {
            return false;
        }
        return appsInfo.get(position).isHeader();
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.item_app_info_header;
    }

    @Override
    public void onClickButtonHeader(int position) {

    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView lblName, lblDetails;
        private ImageView imgApp;
        private Button btnDelete;

        public MyHolder(View itemView) {
            super(itemView);
            lblName = itemView.findViewById(R.id.lbl_name);
            lblDetails = itemView.findViewById(R.id.lbl_details);
            imgApp = itemView.findViewById(R.id.img_app);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }

        private void setData(AppInfo appInfo) {
            lblName.setText(appInfo.getAppName());
            // Header rows get only their name; size, icon and the delete button are set for app
            // rows alone.
            if (!appInfo.isHeader()) {
                BidiFormatter bidiFormatter = BidiFormatter.getInstance();
                // The byte count becomes a short readable size such as "12 MB", wrapped so it
                // keeps its direction inside right-to-left text.
                String size = bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(context, appInfo.getSizeApk()));
                lblDetails.setText(size);
                Glide.with(context).load(appInfo.getAppIcon()).into(imgApp);
                // System apps get no delete button. Visibility is set on every bind because
                // holders are reused across rows.
                btnDelete.setVisibility(appInfo.isSystem() ? View.GONE : View.VISIBLE);
                // The listener captures this row's AppInfo and reads deleteCallback at click time,
                // so a callback set after binding is still used.
                btnDelete.setOnClickListener(v -> {
                    if (deleteCallback != null) {
                        deleteCallback.deleteApp(appInfo.getPackageName());
                    }
                });
            }
        }
    }

    public interface DeleteCallback {
        void deleteApp(String pkName);
    }
}
