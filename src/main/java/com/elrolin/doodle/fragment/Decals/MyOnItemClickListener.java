/*
 * Handles taps on asset thumbnails. It reads the item type and asset path tagged on the tapped
 * ImageView, decodes the bitmap on a worker thread while a loading dialog shows, then hands the
 * type and bitmap to a registered callback on the UI thread. One instance is cached per activity
 * through getInstance, and setOnMyItemClickListener must be called on that instance before taps do
 * anything.
 */
package com.elrolin.doodle.fragment.Decals;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrolin.doodle.R;
import com.elrolin.doodle.util.BitmapUtil;

public class MyOnItemClickListener implements View.OnClickListener {

    private Activity activity;
    AlertDialog dialog  ;
    private OnMyItemClickListener onMyItemClickListener;
    private Integer type;

    private static MyOnItemClickListener listener;

    /**
     * Returns the cached instance only if it belongs to the same activity; otherwise a new one
     * replaces it, and a callback registered on the old instance does not carry over.
     */
    public static MyOnItemClickListener getInstance(Activity activity){
        if(listener==null){
            listener=new MyOnItemClickListener(activity);
        }
        if(listener.activity!=activity){
            listener=new MyOnItemClickListener(activity);
        }
        return listener;
    }

    private MyOnItemClickListener(Activity activity) {
        this.activity = activity;
    }

    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
        // The dialog is created here rather than in the constructor; onClick returns before
        // showing it whenever no callback is set, so the dialog always exists when shown.
        dialog = new AlertDialog.Builder(activity).setMessage("加载中").create();
    }

    @Override
    public void onClick(View v) {
       if(v instanceof ImageView) {
            type = (Integer) v.getTag(R.id.type);
            final String imagePath = (String) v.getTag(R.id.ImagePath);
            // Views missing either tag get a toast and are otherwise ignored.
            if(type == null || TextUtils.isEmpty(imagePath)) {
                Toast.makeText(v.getContext(), "!!!!!!!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (onMyItemClickListener == null) {
               return;
            }
            dialog.show();
            new Thread(){
                @Override
                public void run() {
                   // A background path that contains this file name at an index above 0 is
                   // reported as the empty-background type instead.
                   if(type == TYPE_BG && imagePath.indexOf("0_wu.png")>0)
                       type = MyOnItemClickListener.TYPE_BG_empty;
                    final Bitmap bitmap = BitmapUtil.getImageFromAssetsFile(imagePath, activity);
                    // Decoding runs off the UI thread, and the callback and dialog dismissal are
                    // posted back because they touch views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onMyItemClickListener.onMyItemClick(type, bitmap);
                            dialog.dismiss();
                        }
                    });
                }
            }.start();
        }
    }

    static final public int TYPE_BG =0;//背景
    static final public int TYPE_Cartoon = 1;//卡通形象
    static final public int TYPE_Decoration = 3;//装饰
    static final public int TYPE_BG_empty =4;//空白背景
    static final public int TYPE_Gantt = 5;//甘特图
    static final public int TYPE_Emoticon = 6;//表情



    public interface OnMyItemClickListener{
        public void onMyItemClick(int type, Bitmap image);
    }

}
