/*
 * Shows a paged, picture-based user guide inside a Fragment. It picks one of four image sets by
 * the device language and steps through that set with previous and next buttons. One static page
 * counter is shared by the click listeners and the per-language loaders: each tap moves it by one
 * within the bounds of the active set, then the matching loader decodes and displays that page.
 * onDestroy sets the counter back to 1, and a released back key leaves the guide by popping the
 * back stack and adding the camera control fragment.
 */
package tw.com.GALVARIX.IPCamViewer11;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import tw.com.GALVARIX.IPCamViewer11.Control.CameraControlFragment;

/**
 * Holds no page state per instance; the page index lives in the static field below, so every
 * instance of this fragment reads and writes the same value.
 */
public class UserGuide extends Fragment {
    //操作說明頁面上一張下一張
    private ImageView userguide;
    /**
     * 1-based index of the page shown. Being static, it outlives a recreated view and only goes
     * back to 1 in onDestroy; its valid range depends on the set: 1 to 12 English, 1 to 10
     * Chinese, 1 to 16 Russian, 1 to 5 Polish.
     */
    private static int i = 1;
    private Button last,next;
    private View view;
    /**
     * Two-letter codes compared with Locale.getLanguage(), which returns only the language part,
     * so a zh locale of any region matches chinese.
     */
    private String english = "en";
    private String chinese = "zh";
    private String Russia = "ru";
    private String Poland = "pl";
    /**
     * Everything is wired here because the listeners need the ImageView and buttons found in this
     * freshly inflated layout; the loaders write into userguide, so it must be assigned before the
     * first loader call below.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_guide, container, false);
        // NOSENSOR makes the activity ignore the rotation sensor while the guide is shown, so the
        // page images keep one orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        //當點選系統返回鍵返回前頁
        view.setFocusableInTouchMode(true);
        // The root view must be focusable and hold focus, or its OnKeyListener never receives the
        // hardware back key.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the back-key event whose action is not ACTION_DOWN, that is the release,
                // acts, so one press leaves the page once rather than twice.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
                    getActivity().getFragmentManager().popBackStack();
                    // The guide's back-stack entry is popped first, then MainActivity is asked to
                    // add a new CameraControlFragment, with this fragment passed as the first
                    // argument.
                    MainActivity.addFragment(UserGuide.this, new CameraControlFragment());
                }
                // Returning true for every key, not just back, consumes all key events that reach
                // this view.
                return true;
            }
        });
        last = (Button) view.findViewById(R.id.last);
        next = (Button) view.findViewById(R.id.Next);
        userguide = (ImageView) view.findViewById(R.id.image);
        // Logs the raw language code that the branches below compare against.
        Log.i("Language","Locale.getDefault().getLanguage() = "+Locale.getDefault().getLanguage());
        //判斷當前語系決定對應語言的圖片
        if(english.equals(language())){
            // Page 1 is shown on each view creation whatever the static index holds. The English
            // branch wins for any language other than zh, ru or pl because language() falls back
            // to en; the three later branches test the raw locale, so each matches only its own
            // code.
            englishImage(1);
        }else if(chinese.equals(Locale.getDefault().getLanguage())){
            chineseImage(1);
        }else if(Russia.equals(Locale.getDefault().getLanguage())){
            ruImage(1);
        }else if(Poland.equals(Locale.getDefault().getLanguage())){
            PolandImage(1);
        }
        // Hides the action bar of the hosting activity; no code in this class shows it again.
        ActionBar bar = getActivity().getActionBar();
        bar.hide();
        //上一頁的監聽點擊事件
        last.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The lower bound is 1 for every set: at page 1 that page is redrawn; otherwise
                // the prefix decrement runs before the loader reads the value, so from page 3 the
                // guide shows page 2 and i is left at 2.
                if(english.equals(language())){
                    if (i == 1){
                        englishImage(i);
                    }else {
                        englishImage(--i);
                    }
                }else if(chinese.equals(Locale.getDefault().getLanguage())){
                    if (i == 1){
                        chineseImage(i);
                    }else {
                        chineseImage(--i);
                    }
                }else if(Russia.equals(Locale.getDefault().getLanguage())){
                    if (i == 1){
                        ruImage(i);
                    }else {
                        ruImage(--i);
                    }
                }else if(Poland.equals(Locale.getDefault().getLanguage())){
                    if (i == 1){
                        PolandImage(i);
                    }else {
                        PolandImage(--i);
                    }
                }

            }
        });
        //下一頁的監聽點擊事件
        next.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Upper bounds differ per set and must equal the last case of its loader: 12
                // English, 10 Chinese, 16 Russian, 5 Polish. At the bound the last page is
                // redrawn; otherwise ++i advances first, so Polish page 4 goes to 5 and a further
                // tap stays on 5.
                if(english.equals(language())){
                    if (i == 12){
                        englishImage(i);
                    }else {
                        englishImage(++i);
                    }
                }else if(chinese.equals(Locale.getDefault().getLanguage())){
                    if (i == 10){
                        chineseImage(i);
                    }else {
                        chineseImage(++i);
                    }
                }else if(Russia.equals(Locale.getDefault().getLanguage())){
                    if (i == 16){
                        ruImage(i);
                    }else {
                        ruImage(++i);
                    }
                }else if(Poland.equals(Locale.getDefault().getLanguage())){
                    if (i == 5){
                        PolandImage(i);
                    }else {
                        PolandImage(++i);
                    }
                }

            }

        });
        return view;

    }
    /** The device language when the guide has pages in it, else English. */
    private String language() {
        // Locale.getDefault() is read on every call, so a locale change is picked up at the next
        // button tap.
        String language = Locale.getDefault().getLanguage();
        // For example de gives en and ru gives ru; the English set is the fallback for every
        // language without its own set.
        return chinese.equals(language) || Russia.equals(language) || Poland.equals(language) ? language : english;
    }
    public void onDestroy() { //離開頁面時將i重置為1 否則下次進來本頁會從上次存貯的i點開始
        // Resetting the shared static index here makes the next visit start at page 1; this runs
        // when the fragment itself is destroyed, not when only its view is torn down.
        i = 1;
        super.onDestroy();
    }
    /**
     * Maps pages 1 to 12 to the English drawables and shows the chosen one. The parameter shadows
     * the static index, any value without a case leaves the current image as it is, and each call
     * decodes a fresh bitmap through readBitMap.
     */
    private void englishImage(int i){ //由switch case取出圖檔
        switch (i){
            case 1:
                Bitmap bitmap = readBitMap(getActivity(), R.drawable.english1);
                userguide.setImageBitmap(bitmap);
                break;
            case 2:
                Bitmap bitmap2 = readBitMap(getActivity(), R.drawable.english2);
                userguide.setImageBitmap(bitmap2);
                break;
            case 3:
                Bitmap bitmap3 = readBitMap(getActivity(), R.drawable.english3);
                userguide.setImageBitmap(bitmap3);
                break;
            case 4:
                Bitmap bitmap4 = readBitMap(getActivity(), R.drawable.english4);
                userguide.setImageBitmap(bitmap4);
                break;
            case 5:
                Bitmap bitmap5 = readBitMap(getActivity(), R.drawable.english5);
                userguide.setImageBitmap(bitmap5);
                break;
            case 6:
                Bitmap bitmap6 = readBitMap(getActivity(), R.drawable.english6);
                userguide.setImageBitmap(bitmap6);
                break;
            case 7:
                Bitmap bitmap7 = readBitMap(getActivity(), R.drawable.english7);
                userguide.setImageBitmap(bitmap7);
                break;
            case 8:
                Bitmap bitmap8 = readBitMap(getActivity(), R.drawable.english8);
                userguide.setImageBitmap(bitmap8);
                break;
            case 9:
                Bitmap bitmap9 = readBitMap(getActivity(), R.drawable.english9);
                userguide.setImageBitmap(bitmap9);
                break;
            case 10:
                Bitmap bitmap10 = readBitMap(getActivity(), R.drawable.english10);
                userguide.setImageBitmap(bitmap10);
                break;
            case 11:
                Bitmap bitmap11 = readBitMap(getActivity(), R.drawable.english11);
                userguide.setImageBitmap(bitmap11);
                break;
            case 12:
                Bitmap bitmap12 = readBitMap(getActivity(), R.drawable.english12);
                userguide.setImageBitmap(bitmap12);
                break;
        }
    }
    /**
     * Same mapping for the 16 Russian pages; the next listener's bound of 16 must be kept equal to
     * the last case here.
     */
    private void ruImage(int i){
        switch (i){
            case 1:
                Bitmap bitmap = readBitMap(getActivity(), R.drawable.russia1);
                userguide.setImageBitmap(bitmap);
                break;
            case 2:
                Bitmap bitmap2 = readBitMap(getActivity(), R.drawable.russia2);
                userguide.setImageBitmap(bitmap2);
                break;
            case 3:
                Bitmap bitmap3 = readBitMap(getActivity(), R.drawable.russia3);
                userguide.setImageBitmap(bitmap3);
                break;
            case 4:
                Bitmap bitmap4 = readBitMap(getActivity(), R.drawable.russia4);
                userguide.setImageBitmap(bitmap4);
                break;
            case 5:
                Bitmap bitmap5 = readBitMap(getActivity(), R.drawable.russia5);
                userguide.setImageBitmap(bitmap5);
                break;
            case 6:
                Bitmap bitmap6 = readBitMap(getActivity(), R.drawable.russia6);
                userguide.setImageBitmap(bitmap6);
                break;
            case 7:
                Bitmap bitmap7 = readBitMap(getActivity(), R.drawable.russia7);
                userguide.setImageBitmap(bitmap7);
                break;
            case 8:
                Bitmap bitmap8 = readBitMap(getActivity(), R.drawable.russia8);
                userguide.setImageBitmap(bitmap8);
                break;
            case 9:
                Bitmap bitmap9 = readBitMap(getActivity(), R.drawable.russia9);
                userguide.setImageBitmap(bitmap9);
                break;
            case 10:
                Bitmap bitmap10 = readBitMap(getActivity(), R.drawable.russia10);
                userguide.setImageBitmap(bitmap10);
                break;
            case 11:
                Bitmap bitmap11 = readBitMap(getActivity(), R.drawable.russia11);
                userguide.setImageBitmap(bitmap11);
                break;
            case 12:
                Bitmap bitmap12 = readBitMap(getActivity(), R.drawable.russia12);
                userguide.setImageBitmap(bitmap12);
                break;
            case 13:
                Bitmap bitmap13 = readBitMap(getActivity(), R.drawable.russia13);
                userguide.setImageBitmap(bitmap13);
                break;
            case 14:
                Bitmap bitmap14 = readBitMap(getActivity(), R.drawable.russia14);
                userguide.setImageBitmap(bitmap14);
                break;
            case 15:
                Bitmap bitmap15 = readBitMap(getActivity(), R.drawable.russia15);
                userguide.setImageBitmap(bitmap15);
                break;
            case 16:
                Bitmap bitmap16 = readBitMap(getActivity(), R.drawable.russia16);
                userguide.setImageBitmap(bitmap16);
                break;
        }
    }
    /**
     * Chinese set with pages 1 to 10, paired with the bound 10 in the next listener.
     */
    private void chineseImage(int i){
        switch (i) {
            case 1:
                Bitmap bitmap = readBitMap(getActivity(), R.drawable.chinese1);
                userguide.setImageBitmap(bitmap);
                break;
            case 2:
                Bitmap bitmap2 = readBitMap(getActivity(), R.drawable.chinese2);
                userguide.setImageBitmap(bitmap2);
                break;
            case 3:
                Bitmap bitmap3 = readBitMap(getActivity(), R.drawable.chinese3);
                userguide.setImageBitmap(bitmap3);
                break;
            case 4:
                Bitmap bitmap4 = readBitMap(getActivity(), R.drawable.chinese4);
                userguide.setImageBitmap(bitmap4);
                break;
            case 5:
                Bitmap bitmap5 = readBitMap(getActivity(), R.drawable.chinese5);
                userguide.setImageBitmap(bitmap5);
                break;
            case 6:
                Bitmap bitmap6 = readBitMap(getActivity(), R.drawable.chinese6);
                userguide.setImageBitmap(bitmap6);
                break;
            case 7:
                Bitmap bitmap7 = readBitMap(getActivity(), R.drawable.chinese7);
                userguide.setImageBitmap(bitmap7);
                break;
            case 8:
                Bitmap bitmap8 = readBitMap(getActivity(), R.drawable.chinese8);
                userguide.setImageBitmap(bitmap8);
                break;
            case 9:
                Bitmap bitmap9 = readBitMap(getActivity(), R.drawable.chinese9);
                userguide.setImageBitmap(bitmap9);
                break;
            case 10:
                Bitmap bitmap10 = readBitMap(getActivity(), R.drawable.chinese10);
                userguide.setImageBitmap(bitmap10);
                break;
        }
    }

    /**
     * Polish set with pages 1 to 5, paired with the bound 5 in the next listener.
     */
    private void PolandImage(int i) {
        switch (i) {
            case 1:
                Bitmap bitmap = readBitMap(getActivity(), R.drawable.poland1);
                userguide.setImageBitmap(bitmap);
                break;
            case 2:
                Bitmap bitmap2 = readBitMap(getActivity(), R.drawable.poland2);
                userguide.setImageBitmap(bitmap2);
                break;
            case 3:
                Bitmap bitmap3 = readBitMap(getActivity(), R.drawable.poland3);
                userguide.setImageBitmap(bitmap3);
                break;
            case 4:
                Bitmap bitmap4 = readBitMap(getActivity(), R.drawable.poland4);
                userguide.setImageBitmap(bitmap4);
                break;
            case 5:
                Bitmap bitmap5 = readBitMap(getActivity(), R.drawable.poland5);
                userguide.setImageBitmap(bitmap5);
                break;

        }
    }

    /**
     * Decodes a drawable straight from its raw stream; unlike BitmapFactory.decodeResource, this
     * path sets no density options, so the image keeps its stored pixel size.
     */
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha, so a 1000
        // by 1000 page takes about 2 MB instead of 4 MB.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // Purgeable and input-shareable are deprecated decoder hints that recent Android versions
        // ignore; they do not change the bitmap returned.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        // decodeStream returns null if the resource cannot be decoded, and setImageBitmap(null)
        // then clears the view.
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
        try {
            // The stream is closed once decoding is done; a failure to close is swallowed, so the
            // decoded bitmap is still returned.
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
    }




}
