/*
 * Supplies an endless-looking image strip for a Gallery. The constructor reflects over the public
 * fields of R.raw and reads each int resource ID into a static list, which MainActivity also
 * reads. getCount reports Integer.MAX_VALUE, and getView maps any position back onto that list by
 * taking it modulo the list size.
 */
package com.galterio.beatik;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    int mGalleryItemBackground;
    int value;
    private Context mContext;
    /**
     * Static and shared: each ImageAdapter constructor replaces it with a freshly built list, so
     * anyone holding it should read it after construction.
     */
    static ArrayList<Integer> drawableImages;

    public ImageAdapter(Context c) {
        allResourceIDs(com.galterio.beatik.R.raw.class);
        mContext = c;
    }

    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE so the gallery can scroll without end; getView and
        // MainActivity wrap positions back into range with modulo.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i = new ImageView(mContext);
        // Wraps the position onto the list. With 12 IDs, position 25 gives index 1.
        i.setImageResource(drawableImages.get(position % drawableImages.size()));

        // The view's ID is the resource ID itself, not the position.
        i.setId(drawableImages.get(position % drawableImages.size()));
        i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
                Gallery.LayoutParams.WRAP_CONTENT));
        i.setScaleType(ImageView.ScaleType.FIT_XY);
        i.setAdjustViewBounds(true);
        i.setBackgroundResource(mGalleryItemBackground);
        return i;
    }

    private void allResourceIDs(Class<?> classType)
            throws IllegalArgumentException {
        drawableImages = new ArrayList<Integer>();
        for (Field f : classType.getFields()) {
            try {
                // The argument to getInt is ignored for static fields, so this reads each static
                // int constant.
                value = f.getInt(f);
                drawableImages.add(value);
                Log.d("dbg",
                        classType.getSimpleName() + ": " + f.getName() + "="
                                + value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
