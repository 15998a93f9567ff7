/*
 * Downloads one image in the background and shows it in the ImageView given to the constructor.
 * doInBackground takes the first string argument as a URL and hands it to getBitmapNet, which
 * decodes the stream at reduced size. onPostExecute then runs on the UI thread and sets the
 * bitmap, or a default background when decoding produced nothing.
 */
package com.garlaria.banyuetannews.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlaria.banyuetannews.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AppImageLoaderTask extends AsyncTask<String, Void, Bitmap> {
    Thread thread;
    ImageView im;
    Bitmap bn;
    Bitmap bm;
    URL uri;
    LinearLayout lay;
    public AppImageLoaderTask(ImageView image) {
        im = image;
    }

	protected Bitmap getBitmapNet(String url)throws IOException{
        uri = new URL(url);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // A sample size of 2 keeps every other pixel in each direction, so an 800x600 image
        // decodes as 400x300, a quarter of the memory.
        options.inSampleSize = 2;
        try {
            InputStream is = uri.openStream();
            if (is != null) {
                bm = BitmapFactory.decodeStream(is, null, options);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;
    }
	
	Context context;
    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            im.setImageBitmap(result);
        } else {
            // A null result sets the default drawable as background only; any image bitmap already
            // on the view is left in place.
            im.setBackgroundResource(R.drawable.default_img);
        }
    }

    @Override
    protected Bitmap doInBackground(String... params){
        
		try {
			bm = getBitmapNet(params[0]);
		} catch (IOException e) {
			e.printStackTrace();
		}

        return bm;
    }
}
