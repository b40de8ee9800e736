/*
 * An EditText that passes a touch on to normal editing only when its x falls inside the span the
 * current text would occupy if centered, and otherwise returns false.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

public class MyEditText extends EditText {

    // 自定义控件必须
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 只响应落在居中文字范围内的触摸
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("TGA","文字输入框层 - - ");
        String text = getText().toString();
        float width = getPaint().measureText(text);
        // E.g. a 400 px view and 100 px of text accept only x strictly between 150 and 250; empty
        // text gives a zero span, so every touch is refused.
        if (event.getX()>getWidth()/2-width/2 && event.getX()<getWidth()/2+width/2) {
            return super.onTouchEvent(event);
        }else{
            return false;
        }

    }
}
