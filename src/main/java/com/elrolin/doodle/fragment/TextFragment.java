/*
 * Provides the text tool panel. Six sample labels preview six asset fonts, and tapping one selects
 * its typeface and primes the activity's DrawTextView with it and the DrawView's current color.
 * When DrawTextView reports finished text, it is added to the DrawView as a MyText action. Fonts
 * are loaded by background runnables into a static array shared by all instances, so each file is
 * parsed at most once per process and later panels reuse the cache. DrawTextView and DoodleView
 * are looked up in the activity's layout, so onCreateView needs that layout already built.
 */
package com.elrolin.doodle.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolin.doodle.R;
import com.elrolin.doodle.view.Action;
import com.elrolin.doodle.view.ColorSelectView;
import com.elrolin.doodle.view.DoodleView;
import com.elrolin.doodle.view.DrawTextView;
import com.elrolin.doodle.view.DrawView;

public class TextFragment extends Fragment implements View.OnClickListener, DrawTextView.OnFinishListener {
    private DrawView drawView;
    private TextView[] textViews = new TextView[6];
    private DrawTextView drawTextView;
    /**
     * Static cache indexed like typeFaceNames and textViews; a null entry means that font has not
     * finished loading.
     */
    static Typeface[] typeFaces = new Typeface[6];
    private Typeface typeFace;
    private View text_fg;
    private Activity activity;
    private AlertDialog dialog;
    private EditText editTextView;
    private Handler handler = new Handler();
    /**
     * Asset paths of the fonts; each string also serves as the lock for loading its own font.
     */
    private static String[] typeFaceNames = new String[]{
            "fonts/qdhgjptt.TTF",
            "fonts/llt.ttc",
            "fonts/cxhdj.ttf",
            "fonts/mbmsz.ttf",
            "fonts/ncsjzt.TTF",
            "fonts/xxzsl.ttf"
    };
    private DoodleView doodleView;
    private ColorSelectView colorSelectView;
    private SeekBar sb;
    private View example;
    private TextView dialogCount;

    // limits the dialog input to 10 characters and shows the count
    private TextWatcher dialogTextChangeListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (length > 10) {
                editTextView.setText(s.subSequence(0, 10));
                length = 10;
            }
            dialogCount.setText(length + "/10");
        }
    };

    private View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    editTextView.setText("");
                    dialog.dismiss();
                    break;
                case R.id.dialog_submit:
                    String text = editTextView.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(activity, "请输入文字", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    editTextView.setText("");
                    dialog.dismiss();
                    drawTextView.setTextConfig(typeFace, drawView.getColor(), text, drawView);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The DrawView supplies the current color and receives finished text actions.
     */
    public TextFragment(DrawView drawView) {
        this.drawView = drawView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before initFontsType because the loaders need textViews filled so they can
        // apply each font once it is ready.
        text_fg = View.inflate(activity = getActivity(), R.layout.text_fg, null);
        initView();
        initFontsType();
        return text_fg;
    }

    private void initFontsType() {
        // Starts one thread per font still missing from the cache; cached fonts were already
        // applied in initView.
        for (int i = 0; i < typeFaces.length; i++)
            if (typeFaces[i] == null)
                new Thread(new initFontRunnable(i, getActivity().getAssets(), textViews[i], handler)).start();
    }

    /**
     * Loads one font into the shared cache and, if given a label, applies the font to that label
     * through the handler.
     */
    public static class initFontRunnable implements Runnable {
        int i;
        private AssetManager assets;
        private Handler handler;
        TextView textView;

        public initFontRunnable(int i, AssetManager assets, TextView textView, Handler handler) {
            this.i = i;
            this.assets = assets;
            this.textView = textView;
            this.handler = handler;
        }

        @Override
        public void run() {
            final int index = i;
            // Double-checked: the outer test skips locking when another thread already loaded the
            // font, and the inner test inside the lock stops two threads that both passed the
            // outer test from parsing the same file twice.
            if (typeFaces[i] == null) {
                synchronized (typeFaceNames[i]) {
                    if (typeFaces[i] == null)
                        typeFaces[i] = Typeface.createFromAsset(assets, typeFaceNames[i]);
                }
                // The label update is posted to the handler created with the fragment, so it runs
                // on that handler's thread rather than the loader thread.
                if (textView != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setTypeface(typeFaces[index]);
                            textView.postInvalidate();
                        }
                    });
            }
        }
    }

    private void initView() {
        // Returning true consumes every touch on the panel, so touches do not fall through to
        // views beneath it.
        text_fg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        textViews[0] = (TextView) text_fg.findViewById(R.id.text1);
        textViews[1] = (TextView) text_fg.findViewById(R.id.text2);
        textViews[2] = (TextView) text_fg.findViewById(R.id.text3);
        textViews[3] = (TextView) text_fg.findViewById(R.id.text4);
        textViews[4] = (TextView) text_fg.findViewById(R.id.text5);
        textViews[5] = (TextView) text_fg.findViewById(R.id.text6);
        TextView t;
        for (int i = 0; i < typeFaces.length; i++) {
            t = textViews[i];
            // Fonts still loading are null here, which leaves the label in the default typeface
            // until its loader posts the real one.
            t.setTypeface(typeFaces[i]);
            t.setOnClickListener(this);
        }
        drawTextView = (DrawTextView) getActivity().findViewById(R.id.drawTextView);
        drawTextView.setOnFinishListener(this);
        doodleView = (DoodleView) getActivity().findViewById(R.id.doodleView);
        colorSelectView = (ColorSelectView) text_fg.findViewById(R.id.colorSelectView);
    }

    @Override
    public void onResume() {
        super.onResume();
        colorSelectView.refresh(true);
    }

    @Override
    public void onClick(View v) {
        doodleView.finishAll();
        // Maps each label to its font by position; a font still loading is null, so null is passed
        // on just as in the default case.
        switch (v.getId()) {
            case R.id.text1:
                typeFace = typeFaces[0];
                break;
            case R.id.text2:
                typeFace = typeFaces[1];
                break;
            case R.id.text3:
                typeFace = typeFaces[2];
                break;
            case R.id.text4:
                typeFace = typeFaces[3];
                break;
            case R.id.text5:
                typeFace = typeFaces[4];
                break;
            case R.id.text6:
                typeFace = typeFaces[5];
                break;
            default:
                typeFace = null;
                break;
        }
        // Empty text is passed, so only font and color are set here; the finished text comes back
        // later through onFinish.
        drawTextView.setTextConfig(typeFace, drawView.getColor(), "", drawView);
        doodleView.retract();
    }

    @Override
    public void onFinish(String text, float textSize, float x, float y, float angle, Typeface typeFace) {
        Log.e("TGA", "TextFragment.onFinish()");
        // The action uses the DrawView's color at finish time, not the color passed when the font
        // was chosen.
        drawView.addAction(new Action.MyText(x, y, textSize, drawView.getColor(), angle, text, typeFace));
    }
}
