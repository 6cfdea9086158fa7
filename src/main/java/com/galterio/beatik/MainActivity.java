/*
 * Runs a full-screen picture viewer in which a Gallery backed by ImageAdapter drives an
 * ImageSwitcher that fades between pictures. Arrow image views, horizontal swipes on the switcher
 * and the gallery itself all move the selection, and onItemSelected keeps the shared selectedTag
 * index and the switcher image in step. The options menu saves the selected picture as a JPEG to
 * external storage, sets it as wallpaper, shares a text message, or opens the exit dialog, which
 * the Back key also opens. drawableImages is taken from ImageAdapter's static list after an
 * adapter has been built.
 */
package com.galterio.beatik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity implements
        ViewSwitcher.ViewFactory, AdapterView.OnItemSelectedListener, View.OnClickListener {
    private Gallery mGallery;
    private ImageSwitcher mSwitcher;
    private RadioButton mRadioButtonRate;
    private RadioButton mRadioButtonExit;
    private RadioButton mRadioButtonCancel;
    private RadioGroup mRadioGroup;
    private Bitmap bitmap;
    private Integer[] imagelist;
    /**
     * Index of the current picture in drawableImages (0 to size-1). The arrows, swipes and
     * onItemSelected update it, and the save and wallpaper actions read it.
     */
    private int selectedTag = 0;
    private static final int MENU_SAVE = Menu.FIRST;
    private static final int MENU_WALLPAPER = Menu.FIRST + 1;
    /**
     * Menu IDs only need to be distinct; the order items appear in is set by the add calls in
     * onCreateOptionsMenu.
     */
    private static final int MENU_EXIT = Menu.FIRST + 3;
    private static final int MENU_SHARE = Menu.FIRST + 2;
    private ArrayList<Integer> drawableImages;
    ImageAdapter imageAdapter;
    Intent intent;
    /**
     * X coordinates of the touch down and up on the switcher, compared in touchlistener to detect
     * a swipe.
     */
    private int downX;
    private int upX;

    private int imgid;
    private String imgname;
    private ImageView pre;
    private ImageView next;
    /**
     * Fixed IDs given to the switcher and arrow views so onClick can dispatch on v.getId().
     */
    private static final int SWITCHER_ID = 1193048;
    private static final int BUTTON_UP_ID = 1193047;
    private static final int BUTTON_DOWN_ID = 1193046;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        AdsView.createAdWhirl(MainActivity.this);
        intent = new Intent();

        pre = (ImageView) findViewById(R.id.imageView1);
        next = (ImageView) findViewById(R.id.imageView2);

        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);

        mSwitcher.setId(SWITCHER_ID);
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));
        mSwitcher.setOnTouchListener(touchlistener);
        mGallery = (Gallery) findViewById(R.id.Gallery01);
        // The gallery gets its own adapter instance, and building it fills the static resource
        // list.
        mGallery.setAdapter(new ImageAdapter(this));
        mGallery.setOnItemSelectedListener(this);

        imageAdapter = new ImageAdapter(this);
        // Aliases the static list; it is valid only because an ImageAdapter was constructed just
        // above.
        drawableImages = ImageAdapter.drawableImages;
        pre.setId(BUTTON_UP_ID);
        pre.setOnClickListener(this);

        next.setId(BUTTON_DOWN_ID);
        next.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {

            // Next arrow: advances and wraps past the end. With 10 pictures, index 9 goes to 10,
            // which is reset to 0.
            case BUTTON_DOWN_ID:
                selectedTag++;
                if (selectedTag >= drawableImages.size()) {
                    selectedTag = 0;
                }

                // The switcher image is then updated by onItemSelected when the gallery reports
                // the new selection.
                mGallery.setSelection(selectedTag, true);
                break;
            case BUTTON_UP_ID:
                selectedTag--;
                // Previous arrow: stepping back from 0 wraps to the last index, for example 0
                // becomes 9 with 10 pictures.
                if (selectedTag < 0) {
                    selectedTag = drawableImages.size() - 1;
                }
                mGallery.setSelection(selectedTag, true);
                break;

        }

    }

    /**
     * The ViewSwitcher.ViewFactory interface requires this method - it returns
     * a new view that is put into the ImageSwitcher as its child. So this method
     * should create the new view to be put into the ImageSwitcher. In our case,
     * our ImageSwitcher holds ImageViews, and we create a new ImageView from
     * our context here, setting its layout parameters and scale type, then
     * returning it.
     */
    public View makeView() {
        ImageView i = new ImageView(this);

        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // FIT_CENTER keeps the picture's aspect ratio, unlike the FIT_XY used for the gallery
        // items.
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return i;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Gallery positions can run far past the list size because getCount is Integer.MAX_VALUE,
        // so the position is reduced modulo the size. With 10 pictures, position 13 shows index 3.
        mSwitcher.setImageResource(ImageAdapter.drawableImages.get(position
                % drawableImages.size()));
        selectedTag = position % drawableImages.size();
        Log.i("lw", "" + selectedTag);
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed to open the exit dialog instead of closing the activity, and every
        // other key gets the default handling.
        boolean returned = true;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                exitOptions();
                break;

            default:
                returned = super.onKeyDown(keyCode, event);
                break;
        }
        return returned;
    }

    public void exitOptions() {
        final LayoutInflater lif = getLayoutInflater();
        // The dialog layout is inflated afresh on each call, so the radio button fields are
        // reassigned every time.
        View vw = lif.inflate(R.layout.exit, null);

        mRadioButtonRate = (RadioButton) vw.findViewById(R.id.rate);
        mRadioButtonExit = (RadioButton) vw.findViewById(R.id.exit);
        mRadioButtonCancel = (RadioButton) vw.findViewById(R.id.cancel);
        mRadioGroup = (RadioGroup) vw.findViewById(R.id.myRadioGroup);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.setTitle("Exit");
        dialog.setView(vw);
        dialog.show();
        // Choosing Exit finishes the activity and Cancel dismisses the dialog. Rate is handled
        // separately by its own click listener below.
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == mRadioButtonExit.getId()) {
                            finish();
                        } else if (checkedId == mRadioButtonCancel.getId()) {
                            dialog.dismiss();
                        }

                    }
                });

        mRadioButtonRate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // Opens the store listing for this package. Any failure, such as having no app
                    // for market: URIs, is swallowed and the dialog stays open.
                    Uri uri = Uri
                            .parse("market://details?id=com.galterio.beatik");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception ex) {
                }
            }
        });
    }

    View.OnTouchListener touchlistener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            boolean returnValue = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                // Returning true on ACTION_DOWN lets the view keep receiving this gesture,
                // including the ACTION_UP.
                returnValue = true;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                upX = (int) event.getX();
                // A horizontal move of more than 100 pixels counts as a swipe. A right swipe
                // selects the previous position and a left swipe the next. At position 0 it jumps
                // to the last picture.
                if ((upX - downX) > 100) {// 向右划动至上一个
                    if (mGallery.getSelectedItemPosition() == 0) {
                        selectedTag = drawableImages.size() - 1;
                    } else {
                        selectedTag = mGallery.getSelectedItemPosition() - 1;
                    }

                } else if ((downX - upX) > 100) {// 向左划动至下一个
                    if (mGallery.getSelectedItemPosition() == mGallery
                            .getCount() - 1) {
                        selectedTag = 0;
                    } else {
                        // Moves to the next gallery position, which onItemSelected then maps onto
                        // a picture.
                        selectedTag = mGallery.getSelectedItemPosition() + 1;
                    }
                }
                // This runs on every ACTION_UP. A move of 100 px or less leaves selectedTag
                // unchanged and reselects it. If the touch goes down at 300 and up at 150, downX -
                // upX is 150, which counts as a left swipe to the next picture.
                mGallery.setSelection(selectedTag, true);
                returnValue = true;
            }

            return returnValue;
        }
    };

    public void DisplayToast(String str) {
        Toast toast = Toast.makeText(MainActivity.this, str,
                Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Items appear in the order Save, Wallpaper, Share, Exit, because they share order 0 and
        // are added in that sequence.
        menu.add(0, MENU_SAVE, 0, R.string.menu_save);
        menu.add(0, MENU_WALLPAPER, 0, R.string.menu_wallpaper);
        menu.add(0, MENU_SHARE, 0, R.string.menu_share);

        menu.add(0, MENU_EXIT, 0, R.string.menu_exit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case MENU_SAVE:
                // saveFile builds the file name from imgname, so it has to be set before the call.
                imgname = new RandomString().getRandomString(10, "ilu");
                imgid = ImageAdapter.drawableImages.get(selectedTag);
                try {
                    // saveFile decodes the picture from the resource ID it is given.
                    saveFile(bitmap, imgid);
                    Toast.makeText(MainActivity.this, "Saved to sdcard",
                            2000).show();

                } catch (IOException e) {
                    Toast.makeText(MainActivity.this, "Saved failed",
                            2000).show();
                    e.printStackTrace();
                }

                break;
            case MENU_EXIT:
                exitOptions();
                break;
            case MENU_WALLPAPER:

                imgname = "img_" + selectedTag;

                imgid = ImageAdapter.drawableImages.get(selectedTag);

                Resources res = getResources();
                BitmapDrawable bmpDraw = (BitmapDrawable) res.getDrawable(imgid);// 得到imgid引用的资源的BitmapDrawable。
                Bitmap bmp = bmpDraw.getBitmap();// 由BitmapDrawable得到对应的Bitmap。
                try {
                    // setWallpaper can throw IOException, which is reported with a failure toast.
                    setWallpaper(bmp);
                    Toast.makeText(MainActivity.this, "Set Wallpaper",
                            2000).show();
                } catch (IOException e) {
                    Toast.makeText(MainActivity.this, "Set Wallpaper failed",
                            2000).show();
                    e.printStackTrace();
                }
                break;

            case MENU_SHARE:
                sharePics();
                break;
        }

        // Returns true for every item ID, including ones not handled above.
        return true;
    }

    private void sharePics() {
        // Only text is sent and no image is attached. The chooser is titled with the activity
        // title.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share picture");
        intent.putExtra(Intent.EXTRA_TEXT,
                "I would like to share this with you...");
        startActivity(Intent.createChooser(intent, getTitle()));

    }

    /**
     * Writes resource i as a JPEG at quality 90 to the external storage root, named imgname plus
     * ".jpg", so imgname must be set first. Errors while writing are thrown on as IOException.
     */
    public void saveFile(Bitmap bm, int i) throws IOException {

        // Decodes a full bitmap from resource i. decodeResource returns null if the resource can't
        // be decoded, and the compress call below then fails inside the try.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), i);
        // Files go to the root of external storage; the directory is created only if it is
        // missing.
        String path = Environment.getExternalStorageDirectory() + "/";
        File destDir = new File(path);
        if (!destDir.exists()) {
            destDir.mkdir();
        }

        try {
            // A file with the same name is overwritten, because FileOutputStream truncates by
            // default.
            FileOutputStream out = new FileOutputStream(path + imgname
                    + ".jpg");

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Any failure while writing, including a null bitmap, is rethrown as IOException so
            // the caller shows its failure toast.
            throw new IOException(e);
        }

    }

}
