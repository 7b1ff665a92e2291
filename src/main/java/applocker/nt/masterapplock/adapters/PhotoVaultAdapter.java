package applocker.nt.masterapplock.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import applocker.nt.masterapplock.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Lists the photos in the vault, each row showing the photo itself.
 */
public class PhotoVaultAdapter extends RecyclerView.Adapter<PhotoVaultAdapter.MyHolder> {
    private Context context;
    private List<File> photos;

    public PhotoVaultAdapter(Context context, List<File> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void updateData(List<File> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        Glide.with(context).load(photos.get(position)).into(holder.imgPhoto);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView imgPhoto;

        public MyHolder(View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.img_photo);
        }
    }
}
