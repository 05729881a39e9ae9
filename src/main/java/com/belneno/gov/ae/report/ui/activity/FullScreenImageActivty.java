/*
 * Shows one image file full screen, given its path in the imagePath intent extra. onCreate shows a
 * loader and hands the path to a worker thread. There, setImageBitmap decodes and resizes the
 * image, waits 50 ms on a timer, then sets the bitmap and dismisses the loader on the UI thread. A
 * missing extra or a missing file ends in an error toast and finish.
 */
package com.belneno.gov.ae.report.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belneno.gov.ae.HomeNavigationDrawerActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.utility.ImageUtility;
import com.belneno.gov.ae.views.DisplayInfo;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreenImageActivty extends HomeNavigationDrawerActivity {
    @SuppressLint("NewApi")
    ImageView imgDisplay;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_image_activty);
        mContext =this;
        imgDisplay = findViewById(R.id.imgDisplay);

        // A null extras bundle and an empty imagePath both lead to the same toast and finish.
        if (getIntent().getExtras() != null) {
            final String imagePath= getIntent().getStringExtra("imagePath");

            if (!TextUtils.isEmpty(imagePath)) {
                //Show loader before display image
                DisplayInfo.showLoader(FullScreenImageActivty.this, getString(R.string.msg_pleaseWait));
                // Decoding runs on this worker thread; setImageBitmap posts back to the UI thread
                // for every view change.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //set Image after some delay (for show loader)
                        setImageBitmap(imagePath);
                    }
                });
                thread.start();
            } else {
                DisplayInfo.showToast(FullScreenImageActivty.this, getString(R.string.err_imgPrevNotAvailable));
                finish();
            }
        } else {
            DisplayInfo.showToast(FullScreenImageActivty.this, getString(R.string.err_imgPrevNotAvailable));
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Runs on the worker thread, so anything that touches views or the loader goes through
     * runOnUiThread, since Android views may only be changed from the UI thread.
     */
    public void setImageBitmap(String imagePath){
        File file = new File(imagePath);

        if (file.exists()) {
            Bitmap tempBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            tempBitmap = ImageUtility.getResizedBitmap(tempBitmap,file.getAbsolutePath());
            final Bitmap finalTempBitmap = tempBitmap;
            // A one-shot Timer waits 50 ms before posting the bitmap to the UI thread; the resized
            // bitmap is captured as a final local for that callback.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //set the image in UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgDisplay.setImageBitmap(finalTempBitmap);
                            DisplayInfo.dismissLoader(FullScreenImageActivty.this);
                        }
                    });
                }
            }, 50);
        } else {
            // The loader shown in onCreate is dismissed here as well, before the toast and finish.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DisplayInfo.dismissLoader(FullScreenImageActivty.this);
                    DisplayInfo.showToast(FullScreenImageActivty.this, getString(R.string.err_imgPrevNotAvailable));
                    finish();
                }
            });
        }

    }
}
