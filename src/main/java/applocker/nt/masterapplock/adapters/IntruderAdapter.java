/*
 * Lists intruder photos in a RecyclerView. Each row shows the entry's time text, the photo read
 * from its file path and the icon of the app it is tied to. App icons come from the PackageManager
 * passed in, and a package that can no longer be found leaves the icon empty without stopping the
 * bind. Taps are forwarded, with the row's IntruderImage, to an IntruderCallback set by the
 * caller.
 */
package applocker.nt.masterapplock.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.models.IntruderImage;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntruderAdapter extends RecyclerView.Adapter<IntruderAdapter.MyHolder> {
    private Context context;
    /**
     * Used only to look up app icons by package name while binding.
     */
    private PackageManager packageManager;
    /**
     * May be null, in which case getItemCount reports an empty list.
     */
    private List<IntruderImage> intruderImages;
    private IntruderCallback intruderCallback;

    public IntruderAdapter(Context context, List<IntruderImage> intruderImages, PackageManager packageManager) {
        this.context = context;
        this.intruderImages = intruderImages;
        this.packageManager = packageManager;
    }

    public void updateData(List<IntruderImage> intruderImages) {
        this.intruderImages = intruderImages;
        notifyDataSetChanged();
    }

    /**
     * A new empty list is assigned instead of clearing the current one, so a list the caller
     * passed in is left as it was.
     */
    public void cleanData() {
        intruderImages = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setIntruderCallback(IntruderCallback intruderCallback) {
        this.intruderCallback = intruderCallback;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intruder, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.setData(intruderImages.get(position));
    }

    @Override
    public int getItemCount() {
        return intruderImages != null ? intruderImages.size() : 0;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relIntruder;
        private ImageView imgIntruder, imgApp;
        private TextView lblTime;

        public MyHolder(View itemView) {
            super(itemView);
            relIntruder = itemView.findViewById(R.id.rel_intruder);
            imgIntruder = itemView.findViewById(R.id.img_intruder);
            imgApp = itemView.findViewById(R.id.img_app);
            lblTime = itemView.findViewById(R.id.lbl_time);
        }

        private void setData(IntruderImage intruderImage) {
            // The listener captures this row's IntruderImage and checks intruderCallback when
            // tapped, so a callback set after binding still receives clicks.
            relIntruder.setOnClickListener(v -> {
                if (intruderCallback != null) {
                    intruderCallback.gotoScreen(intruderImage);
                }
            });
            lblTime.setText(intruderImage.getTime());
            // The photo is loaded by Glide from the file at the stored path, not from a resource
            // or a URL.
            File f = new File(intruderImage.getPathImage());
            Glide.with(context).load(f).into(imgIntruder);
            try {
                // getApplicationIcon throws NameNotFoundException when the package is not
                // installed, for example after it was removed. The exception is printed, the icon
                // of an earlier bind is cleared, and binding carries on with the time and photo
                // already set.
                Drawable icon = packageManager.getApplicationIcon(intruderImage.getPackageName());
                Glide.with(context).load(icon).into(imgApp);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Glide.with(context).clear(imgApp);
            }
        }
    }

    public interface IntruderCallback {
        void gotoScreen(IntruderImage intruderImage);
    }
}
