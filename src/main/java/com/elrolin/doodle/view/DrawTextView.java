/*
 * Shows a text box that the user can drag, pinch, rotate and resize over a DrawView, then hands
 * the finished text to a listener. setTextConfig loads the text, colour and typeface and centres
 * the box. onTouchEvent changes x, y, radians and the paint's text size. Each onDraw pass turns
 * those into textWidth, the frame, the corner handle point rightBottom and the point center, and
 * later touches and moveSoftInput read them, so a draw must happen before hit tests can work. Text
 * is edited either in an attached EditText laid over the box, whose changes come back through
 * afterTextChanged, or in a dialog limited to 10 characters. A tap outside the frame calls
 * drawFinish.
 */
package com.elrolin.doodle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolin.doodle.R;
import com.elrolin.doodle.util.SoftInputUtil;

/**
 * Implements the DrawView listener so colour changes from the board recolour the text, and
 * TextWatcher so an attached EditText can feed text back in.
 */
public class DrawTextView extends View implements
		DrawView.OnDrawViewColorOrStrokeWidthChangeListener, TextWatcher {

	private int textColor = Color.BLACK;
	private String text = "测试文字Abc";
	private OnFinishListener onFinishListener;
	private float strokeWidth = 2;
	/**
	 * x and y are the centre of the text's baseline in view pixels, clamped to the view's bounds
	 * after every touch event.
	 */
	private float x;
	private float y;
	private float angle;// 顺时针旋转角度
	/**
	 * Running rotation total that touch gestures add to; onDraw turns it into angle in degrees,
	 * taken modulo 360.
	 */
	private float radians;// 顺时针旋转角度
	private int width, height;
	/**
	 * Recomputed by each onDraw as the centre of the corner handle; a DOWN within half the
	 * bitmap's width of it starts a handle drag.
	 */
	private PointF rightBottom = new PointF();
	private Bitmap rightBottomBitmap;
	private float textWidth;// 文字宽度
	/**
	 * Font metric offsets from the baseline, with top negative, read from the paint at its current
	 * size on each draw.
	 */
	private float textTop;
	private float textBottom;
	private static final float leftPadding = 30;
	private static final float rightPadding = 30;
	private static final float topPadding = 30;
	private static final float bottomPadding = 30;
	private DrawView drawView;
	/**
	 * Finger distance at the previous pinch move; 0 means none has been recorded yet.
	 */
	private float downSpacing;
	PointF lastPoint;
	PointF point;
	private double lastRadians;
	private boolean downWhiteZone;
	/**
	 * Last single-finger position; the pair 0,0 means unset.
	 */
	float lastX;
	float lastY;

	private EditText newEditTextView;

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	public void setEdittext(EditText editText) {
		newEditTextView = editText;
		newEditTextView.addTextChangedListener(this);
	}

	/**
	 * Clamps every size below 5 up to 5, including pinch scaling; for example, size 8 pinched at
	 * ratio 0.5 gives 4, which becomes 5.
	 */
	private Paint paint = new Paint() {
		public void setTextSize(float textSize) {
			if (textSize < 5) {
				textSize = 5;
			}
			super.setTextSize(textSize);
		};

	};

	public DrawTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(false);
		paint.setTextSize(90);
		paint.setStrokeWidth(strokeWidth);
		// center, point and handler must exist before the first onDraw or moveSoftInput call,
		// which dereference them.
		center = new PointF();
		point = new PointF();
		handler = new Handler();
		unRegister = false;
		rightBottomBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.suofang);

		this.context = context;
		if (dialog == null) {
			View dialogView = View.inflate(context, R.layout.dialog_edit_text,
					null);

			View cancel = dialogView.findViewById(R.id.dialog_cancel);
			// The listener field is already set here, because Java runs field initialisers before
			// the constructor body.
			cancel.setOnClickListener(dialogOnClickListener);
			dialogCount = (TextView) dialogView.findViewById(R.id.dialog_count);
			View submit = dialogView.findViewById(R.id.dialog_submit);
			submit.setOnClickListener(dialogOnClickListener);
			editTextView = (EditText) dialogView
					.findViewById(R.id.dialog_edidtext);
			editTextView.addTextChangedListener(dialogTextChangeListener);
			dialog = new AlertDialog.Builder(context).setView(dialogView)
					.create();
		}
	}

	private Context context;
	private AlertDialog dialog;

	/**
	 * Cancel puts the current text back into the field. Submit rejects empty input with a toast
	 * and keeps the dialog open. Every click ends in a redraw.
	 */
	private View.OnClickListener dialogOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_cancel:
				editTextView.setText(text);
				dialog.dismiss();
				break;
			case R.id.dialog_submit:
				// This local shadows the field, so the assignment below must be qualified with
				// DrawTextView.this.
				String text = editTextView.getText().toString();
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(context, "请输入文字", Toast.LENGTH_SHORT).show();
					break;
				}
				DrawTextView.this.text = text;
				dialog.dismiss();
				break;

			default:
				break;
			}
			postInvalidate();
		}
	};
	private TextView dialogCount;
	private EditText editTextView;

	private TextWatcher dialogTextChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int length = s.length();
			if (length > 10) {
				// setText fires this watcher again with length 10, and that second call sets the
				// counter; 12 typed characters end as 10 and show "10/10".
				editTextView.setText(s.subSequence(0, 10));
				length = 10;
			}
			dialogCount.setText(length + "/10");
		}
	};
	private Typeface typeFace;

	/**
	 * Resets rotation to 0 and size to 90 and centres the box using the measured size, which is 0
	 * until onMeasure has run. Registers this view as drawView's colour listener. Empty text opens
	 * the soft input at once.
	 */
	public void setTextConfig(Typeface typeFace, int textColor, String text,
			DrawView drawView) {
		this.textColor = textColor;
		this.typeFace = typeFace;
		this.text = text;
		this.drawView = drawView;
		radians = 0;
		x = width / 2;
		y = height / 2;
		paint.setTypeface(typeFace);
		paint.setTextSize(90);
		setVisibility(View.VISIBLE);
		postInvalidate();
		drawView.addOnDrawViewColorChangeListener(this);
		if (TextUtils.isEmpty(text)) {
			moveSoftInput(true);
		}
	}

	private PointF center;
	private float editDownX;
	private float editDownY;
	private boolean downTextZone;
	public static final boolean editInCurrentPage = true;

	@Override
	protected void onDraw(Canvas canvas) {
		// Empty text is measured as the placeholder string, then set back to "" before drawText,
		// so the frame keeps a usable size while nothing is typed.
		boolean textIsEmpty = TextUtils.isEmpty(text);
		if (textIsEmpty) {
			text = "请输入文字";

		}
		// Shrinks the text one unit at a time until its width fits the view diagonal, which is
		// about 2203 for a 1080x1920 view, or it reaches the least size, 5.
		while ((textWidth = paint.measureText(text)) > FloatMath
				.sqrt(height * height + width * width) && paint.getTextSize() > 5) {
			paint.setTextSize(paint.getTextSize() - 1);
		}
		if (uniqueFinger) {

			if (触摸点到原点的距离 != 0) {
				// While the corner handle is dragged, the size steps by one until textWidth / 2 +
				// leftPadding is within 5 of 触摸点到原点的距离. For a distance of 230 the loop settles at
				// a text width between 390 and 410. Shrinking stops at size 5, and after a step up:
				// a long text's step can jump past the window, and would step back and forth.
				boolean grown = false;
				while (!approximate(触摸点到原点的距离, textWidth = paint
						.measureText(text))) {
					float textSize = paint.getTextSize();
					if (触摸点到原点的距离 > textWidth / 2 + leftPadding) {
						paint.setTextSize(textSize + 1);
						grown = true;
					} else {
						if (textSize > 5 && !grown) {
							paint.setTextSize(textSize - 1);
						} else {
							break;
						}
					}
				}
			}
		}

		textTop = paint.getFontMetrics().top;
		textBottom = paint.getFontMetrics().bottom;

		angle = (float) Math.toDegrees(radians);
		angle %= 360;// 旋转角度

		// The frame is stroked in grey on a canvas rotated about (x, y). The canvas is turned back
		// after drawing the text, so the handle bitmap is drawn upright at its computed point.
		paint.setColor(0xffa0a0a0);
		canvas.rotate(angle, x, y);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(x - textWidth / 2 - leftPadding, y + textTop
				- topPadding, x + textWidth / 2 + rightPadding, y + textBottom
				+ bottomPadding, paint);
		paint.setColor(textColor);
		paint.setStyle(Style.FILL);
		if (textIsEmpty) {
			text = "";
		}
		// The field on the board shows the text being edited, so the board draws it clear then.
		if (newEditTextView != null) {
			paint.setColor(Color.TRANSPARENT);
		}
		canvas.drawText(text, x - textWidth / 2, y, paint);
		paint.setColor(textColor);
		canvas.rotate(-angle, x, y);

		// 右下角放大图标坐标
		float xchangdu = textWidth / 2 + leftPadding;
		float ychangu = (textBottom + bottomPadding);
		float changdu = FloatMath.sqrt(xchangdu * xchangdu + ychangu
				* ychangu);
		float pianyijiaodu = (float) Math.toDegrees(Math.atan2(
				(textBottom + bottomPadding), textWidth / 2 + leftPadding))
				% 360;
		rightBottom.set(x
				+ (float) Math.sin(Math.PI / 180 * (90 - (angle + pianyijiaodu)))
				* changdu,
				y
						+ (float) Math.sin(Math.PI / 180 * (angle + pianyijiaodu))
						* changdu);
		// Between the first MOVE and UP the handle is not drawn.
		if (!moveing) {
			canvas.drawBitmap(rightBottomBitmap, rightBottom.x
					- rightBottomBitmap.getWidth() / 2, rightBottom.y
					- rightBottomBitmap.getHeight() / 2, paint);
		}

		// 缩放中心点
		xchangdu = 0;
		// This works out to (textTop + textBottom) / 2. With top -95 and bottom 25 it is -35, so
		// at angle 0 center is 35 px above the baseline midpoint; moveSoftInput places the
		// EditText there.
		ychangu = -((-textTop + textBottom) / 2 - textBottom);
		changdu = FloatMath.sqrt(xchangdu * xchangdu + ychangu * ychangu);
		pianyijiaodu = (float) Math.toDegrees(Math.atan2(ychangu, xchangdu)) % 360;
		center.set(x
				+ (float) Math.sin(Math.PI / 180 * (90 - (angle + pianyijiaodu)))
				* changdu,
				y
						+ (float) Math.sin(Math.PI / 180 * (angle + pianyijiaodu))
						* changdu);
	}

	/** 吸附效应 */
	public void adsorb() {
		angle = approximate(angle, 0);

		angle = approximate(angle, 90);

		angle = approximate(angle, 180);

		angle = approximate(angle, 270);

		angle = approximate(angle, 360);

		angle = approximate(angle, -90);

		angle = approximate(angle, -180);

		angle = approximate(angle, -270);

		angle = approximate(angle, -360);

		if (angle % 90 == 0) {
			paint.setColor(0x8800ffff);
		}
	}

	/**
	 * Snaps src to target when it is strictly within 3. For example, 88.5 becomes 90 and 87 stays 87.
	 */
	public float approximate(float src, int target) {
		if (src > target - 3 && src < target + 3) {
			return target;
		}
		return src;
	}

	/**
	 * True when src lies strictly within 5 of width / 2 + leftPadding. For width = 400 that is 225 to 235.
	 */
	public boolean approximate(float src, float width) {
		if (src < width / 2 + leftPadding + 5 && src > width / 2 + leftPadding - 5) {

			return true;
		}
		return false;
	}

	boolean moveing;
	/**
	 * Set on detach and reported through isUnRegister.
	 */
	boolean unRegister;
	/**
	 * Distance from (x, y) to the finger during a handle drag; while uniqueFinger is set, a
	 * nonzero value drives the resize loop in onDraw.
	 */
	private float 触摸点到原点的距离;

	/** 是否是单指 */
	boolean uniqueFinger;
	OnWorkingListener onWorkingListener;

	/**
	 * DOWN sorts the touch as handle, inside the frame or outside it. The frame test uses the
	 * bounds without rotation.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("TGA", "文字层 - - ");

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (newEditTextView != null) {
				if (!TextUtils.isEmpty(text)) {
					SoftInputUtil.hideSoftInputFromWindow(getContext(),
							newEditTextView);
				}
			}
			if (spacing(rightBottom, event) < rightBottomBitmap.getWidth() / 2) {
				uniqueFinger = true;
			} else {
				if (event.getX() > x - textWidth / 2 - leftPadding
						&& event.getX() < x + textWidth / 2 + rightPadding
						&& event.getY() > y + textTop - topPadding
						&& event.getY() < y + textBottom + bottomPadding) {
					downTextZone = true;
				}else{
					downWhiteZone = true;
				}
			}
			editDownX = event.getX();
			editDownY = event.getY();
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveing = true;
			// With two fingers, both tap flags are cleared, so releasing neither opens the editor
			// nor finishes the box.
			if (event.getPointerCount() > 1) {
				downWhiteZone = false;
				downTextZone = false;
				lastX = 0;
				lastY = 0;
				// 放大,旋转,移动
				if (uniqueFinger) {
					// Leaving a handle drag reseeds the baseline with the two-finger angle, so
					// rotation does not jump from the angle measured around (x, y).
					lastRadians = Math.atan2(
							event.getY(1) - event.getY(0),
							event.getX(1) - event.getX(0));
				}
				uniqueFinger = false;

				if (downSpacing == 0) {
					downSpacing = spacing(event);
				}

				float spacing = spacing(event);
				float textSize = paint.getTextSize();
				// Size scales by the ratio of the new to the previous finger distance; fingers
				// moving from 200 to 220 px apart take size 90 to 99.
				paint.setTextSize(spacing / downSpacing * textSize);
				downSpacing = spacing;

				// 移动
				if (lastPoint == null) {
					lastPoint = new PointF();
					midPoint(lastPoint, event);
				}
				midPoint(point, event);
				x += point.x - lastPoint.x;
				y += point.y - lastPoint.y;
				lastPoint.set(point);

				// 旋转
				double currentRadians = Math.atan2(event.getY(1) - event.getY(0),
						event.getX(1) - event.getX(0));
				// A lastRadians of 0 means no angle has been recorded yet.
				if (lastRadians == 0) {
					lastRadians = currentRadians;
				}

				float jiaoducha = (float) (currentRadians - lastRadians);
				// Steps over 2 radians are dropped, such as atan2 wrapping from 3.1 to -3.1, a
				// step of -6.2.
				if (Math.abs(jiaoducha) > 2f) {
					jiaoducha = 0;
				}

				radians += jiaoducha;
				lastRadians = currentRadians;
			} else {
				// Back to one finger, pinch state is reset, but the rotation baseline is kept
				// while a handle drag is running.
				downSpacing = 0;
				lastPoint = null;
				if (!uniqueFinger) {
					lastRadians = 0;
				}

				// After a pinch, lastX and lastY are 0, so the first single-finger move only
				// records a position and does not shift the text by the pointer's whole
				// coordinates.
				if (lastX == 0 && lastY == 0) {
					lastX = event.getX();
					lastY = event.getY();
					moveSoftInput(false);
					break;
				}
				float moveX = event.getX();
				float moveY = event.getY();

				if (uniqueFinger) {
					// A handle drag rotates the text by the change in the finger's angle around
					// (x, y); the first move only records the baseline.
					double currentRadians = Math.atan2(event.getY() - y, event.getX()
							- x);
					if (lastRadians == 0) {
						lastRadians = currentRadians;
						break;
					}
					radians += (float) (currentRadians - lastRadians);
					lastRadians = currentRadians;
					触摸点到原点的距离 = spacing(new PointF(x, y), event);
				} else {
					x += moveX - lastX;
					y += moveY - lastY;
					// Moving more than MOVE_RESTRICTION px on either axis from the DOWN point
					// makes the gesture a drag rather than a tap.
					if (downTextZone
							&& (Math.abs(event.getX() - editDownX) > MOVE_RESTRICTION || Math
									.abs(event.getY() - editDownY) > MOVE_RESTRICTION)) {
						downTextZone = false;
					}
					if (downWhiteZone
							&& (Math.abs(event.getX() - editDownX) > MOVE_RESTRICTION || Math
									.abs(event.getY() - editDownY) > MOVE_RESTRICTION)) {
						downWhiteZone = false;
					}

				}
				lastX = moveX;
				lastY = moveY;
			}
			// Keeps an attached EditText aligned with the moved text without showing the keyboard.
			moveSoftInput(false);
			break;
		// UP clears all gesture state. A tap inside the frame opens the attached EditText or the
		// dialog, and a tap outside finishes the box.
		case MotionEvent.ACTION_UP:
			moveing = false;
			downSpacing = 0;
			lastPoint = null;
			lastRadians = 0;

			lastX = 0;
			lastY = 0;
			uniqueFinger = false;
			
			if (downTextZone) {
				if (newEditTextView != null) {
					moveSoftInput(true);
				} else {
					editTextView.setText(text);
					dialog.show();
				}
				downTextZone = false;
			}
			if (downWhiteZone) {
				drawFinish();
			}
			break;

		default:
			break;
		}
		// Keeps the centre inside the view; an x of -12 becomes 0.
		x = x < 0 ? 0 : x;
		x = x > width ? width : x;
		y = y < 0 ? 0 : y;
		y = y > height ? height : y;

		if (onWorkingListener != null) {
			onWorkingListener.onWorking();
		}
		postInvalidate();
		return true;
	}

	Handler handler;

	/**
	 * Copies text, colour, typeface and pixel size to the EditText. Placement is posted so it runs
	 * after this call returns and reads the field's measured size then. It centres the field on
	 * center and rotates it by angle. When showing, the field stays invisible until placed.
	 */
	public void moveSoftInput(final boolean show) {
		// without an attached EditText, editing goes through the dialog
		if (newEditTextView == null) {
			return;
		}
		if (show) {
			newEditTextView.setVisibility(INVISIBLE);
		}
		newEditTextView.setText(text);
		newEditTextView.setTextColor(textColor);
		newEditTextView.setTypeface(typeFace);
		newEditTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				paint.getTextSize());
		handler.post(new Runnable() {

			@Override
			public void run() {
				int edittextW = newEditTextView.getMeasuredWidth();
				int edittextH = newEditTextView.getMeasuredHeight();
				newEditTextView.setTranslationX(center.x - edittextW / 2);
				newEditTextView.setTranslationY(center.y - edittextH / 2);
				newEditTextView.setRotation(angle);
				if (show) {
					newEditTextView.setVisibility(VISIBLE);
					newEditTextView.requestFocus();
					SoftInputUtil.showSoftInput(getContext());
				}
			}
		});

	}

	/** 绘制完成 */
	public void drawFinish() {
		onFinishListener.onFinish(text, paint.getTextSize(), x, y, angle,
				typeFace);
		Log.e("TGA", "onFinish3");
		setVisibility(View.GONE);
		if (newEditTextView != null) {
			newEditTextView.setVisibility(View.GONE);
		}
		downWhiteZone = false;
	}

	/** 取消 */
	public void cancel() {
		setVisibility(View.GONE);
		downWhiteZone = false;
		if (newEditTextView != null) {
			newEditTextView.setVisibility(View.GONE);
		}
	}

	public interface OnFinishListener {
		public void onFinish(String text, float textSize, float x, float y,
				float angle, Typeface typeface);
	}

	/**
	 * 计算任意一点到另一点的距离
	 **/
	public float spacing(PointF anchor, MotionEvent event) {
		float x = event.getX() - anchor.x;
		float y = event.getY() - anchor.y;
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 计算两个手指之间的距离.
	 * 
	 * @return 两个手指之间的距离
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 计算两个手指之间的中点
	 * 
	 * @param point
	 *            把中点值set进这个对象里
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Size is taken only while height is still 0, and x and y are centred then; later size changes
	 * do not update width or height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (height == 0) {
			height = getMeasuredHeight();
			width = getMeasuredWidth();
			x = width / 2;
			y = height / 2;
		}
	}

	/**
	 * Recolours both the drawn text and any attached EditText.
	 */
	@Override
	public void onDrawViewColorChange(int color) {
		this.textColor = color;
		if (newEditTextView != null) {
			newEditTextView.setTextColor(color);
		}
		postInvalidate();
	}

	@Override
	public void onDrawViewStrokeWidthChange(int strokeWidth) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unRegister = true;
	}

	@Override
	public boolean isUnRegister() {
		return unRegister;
	}

	public void setOnWorkingListener(OnWorkingListener onWorkingListener) {
		this.onWorkingListener = onWorkingListener;
	}

	interface OnWorkingListener {
		public void onWorking();
	}

	/**
	 * Pixels a finger may move on either axis from its DOWN point and still count as a tap.
	 */
	private static final int MOVE_RESTRICTION = 15;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Edits in the attached EditText replace text and redraw; setText in moveSoftInput also comes
	 * back through here.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		text = s.toString();
		invalidate();
	}
}
