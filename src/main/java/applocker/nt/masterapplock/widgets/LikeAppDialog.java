/*
 * Shows a five-star rating dialog built from a custom layout. Tapping a star fills the stars up to
 * it and closes the dialog after a short delay. Stars one to four then thank the user, while the
 * fifth opens the store page. The alert field links the click handlers to the dismiss.
 */
package applocker.nt.masterapplock.widgets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.constants.AppConstant;
import applocker.nt.masterapplock.utils.ConfirmUtil;

public class LikeAppDialog {
    private Activity activity;
    /**
     * Assigned in showDialogRate before the dialog is shown, so it is already set whenever a star
     * click reaches processImage.
     */
    private AlertDialog alert;

    public LikeAppDialog(Activity activity){
        this.activity = activity;
    }

    public void showDialogRate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_like_app,null);
        ImageView img1 = dialogView.findViewById(R.id.img_like_1);
        ImageView img2 = dialogView.findViewById(R.id.img_like_2);
        ImageView img3 = dialogView.findViewById(R.id.img_like_3);
        ImageView img4 = dialogView.findViewById(R.id.img_like_4);
        ImageView img5 = dialogView.findViewById(R.id.img_like_5);

        // Each star passes its zero-based index, and all five views go in the same order so
        // processImage can compare indexes.
        img1.setOnClickListener(view -> {
            processImage(0,img1,img2,img3,img4,img5);
            ConfirmUtil.toastMessage(activity,"Thanks for rating");
        });

        img2.setOnClickListener(v -> {
            processImage(1,img1,img2,img3,img4,img5);
            ConfirmUtil.toastMessage(activity,"Thanks for rating");
        });

        img3.setOnClickListener(v -> {
            processImage(2,img1,img2,img3,img4,img5);
            ConfirmUtil.toastMessage(activity,"Thanks for rating");
        });

        img4.setOnClickListener(v -> {
            processImage(3,img1,img2,img3,img4,img5);
            ConfirmUtil.toastMessage(activity,"Thanks for rating");
        });

        img5.setOnClickListener(v -> {
            processImage(4,img1,img2,img3,img4,img5);

            // The top star skips the toast and sends the user to the store listing through an
            // ACTION_VIEW intent. With no app to open store links, it thanks like the others.
            Uri uri = Uri.parse("market://details?id=" + AppConstant.PACKAGE_NAME);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ConfirmUtil.toastMessage(activity,"Thanks for rating");
            }
        });

        alert = builder.create();
        alert.setView(dialogView);
        alert.show();

    }

    /**
     * Stars with an index up to number turn yellow and the rest get the border drawable. For
     * number 2, stars 0 to 2 are filled and stars 3 and 4 are outlined.
     */
    private void processImage(int number,ImageView ...args){
        for(int i=0;i<args.length;i++){
            if(number >= i){
                args[i].setImageResource(R.drawable.ic_star_yellow);
            }else {
                args[i].setImageResource(R.drawable.ic_star_border);
            }
        }
        // The 300 ms delay lets the user see the filled stars before the dialog closes. The
        // Handler posts to the calling thread's looper, which is the main thread for click
        // callbacks.
        new Handler().postDelayed(()-> {
            if(alert!=null) alert.dismiss();
        },300);
    }
}
