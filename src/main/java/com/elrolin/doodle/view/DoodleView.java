/*
 * Hosts the doodle screen by inflating one layout that holds a base DrawView and overlay surfaces
 * for patterns, smart patterns, stickers and text, with this view registered as their listener.
 * setDoodleType picks one of two bottom toolbars and installs the matching show/hide animation.
 * Toolbar clicks go through fg_click, which swaps the tool fragment in the expandable area and
 * sets which action class drawView records. The undo and redo buttons read drawView's history
 * after each step or onAdd callback. Saving, emptying and the new-canvas prompt all route through
 * save() and empty().
 */
package com.elrolin.doodle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.finaldesign.sticker.DecalsGroup;
import com.photoselector.ui.PhotoSelectorActivity;
import com.elrolin.doodle.R;
import com.elrolin.doodle.activity.SaveAndCustomizationActivity;
import com.elrolin.doodle.fragment.DecalsFragment;
import com.elrolin.doodle.fragment.EraserFragment;
import com.elrolin.doodle.fragment.GrainFragment;
import com.elrolin.doodle.fragment.PatternFragment;
import com.elrolin.doodle.fragment.PenFragment;
import com.elrolin.doodle.fragment.TextFragment;

/**
 * @Name DoodleView
 * @Description 涂鸦View, 画布 , 动作列表, 图形列表
 */
public class DoodleView extends FrameLayout implements View.OnClickListener, DrawView.OnAddListener,
		DrawView.OnWorkingListener, DrawPatternView.OnWorkingListener, Draw2PatternView.OnWorkingListener,
		DrawDecalsView.OnWorkingListener, DrawTextView.OnWorkingListener {
	/**
	 * Codes accepted by setDoodleType. Any value other than 2, including unknown ones, gets the
	 * toolbar for 1, because default shares that case.
	 */
	public static final int DOODLE_BUTTOM_TYPE_TUYA = 1;
	public static final int DOODLE_BUTTOM_TYPE_PINBU = 2;

	/**
	 * Set in the constructor and cleared in onDetachedFromWindow. Only getStartY reads it, so that
	 * static call works only between those two points.
	 */
	private static DoodleView staticDoodleView;

	/**
	 * doodle_bottom and doodle_bottom_hsv stay null until the TUYA emphasize runnable first runs
	 * and looks them up.
	 */
	private View doodle_top, doodle_bottom, doodle_bottom_hsv;
	private FrameLayout doodle_bottom_fl;
	private DrawView drawView;
	private DrawPatternView drawPatternView;
	private Draw2PatternView draw2PatternView;
	private DrawDecalsView drawDecalsView;
	private DrawTextView drawTextView;
	private EditText edittext;
	private DecalsGroup decalsGroup;
	private TranslateAnimation upInAnimation, downInAnimation,
			upOutAnimation, downOutAnimation;
	/**
	 * Undo and redo buttons. Their selected state shows whether drawView has a step in that
	 * direction.
	 */
	private View previousView, nextView;
	private View backView, saveView;
	/**
	 * True while the toolbars are slid off screen. It flips on each emphasize run and is read by
	 * getStartY.
	 */
	private boolean isEmphasize;
	/**
	 * The container that tool fragments are placed into; fg_retract is the button that collapses
	 * it.
	 */
	private FrameLayout fg_layout;
	private View fg_retract;
	private AlertDialog exitDialog;
    private View btn_new , empty;
	// 强调动画, 切换顶部和底部按钮栏的隐藏与显示
	Runnable emphasizeRun;

	// fragment
    private PenFragment penFragment;
    private PatternFragment patternFragment;
    private DecalsFragment decalsFragment, xiangaoFragment;
    private Fragment textFragment;
    private Fragment eraserFragment;
    private GrainFragment grainFragment;
    /**
     * The tool fragment most recently put into the container, kept so the retract case can remove
     * it.
     */
    private Fragment fragment;
	
    // new 按钮菜单
	protected View popupView;
	/**
	 * Menu for the new button, created on its first click and reused after that.
	 */
	protected PopupWindow popup;
	private Activity activity;
	
	/**
	 * The context is cast to Activity twice here, so this view must be inflated by an Activity.
	 * The layout is inflated with no parent and added as the only child at the end, after every
	 * listener is set.
	 */
	public DoodleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		staticDoodleView = this;
		View v = LayoutInflater.from(context).inflate(R.layout.doodle_layout, null);

		// top 按钮布局
		doodle_top = v.findViewById(R.id.doodle_top);
		// bottom 按钮布局
		doodle_bottom_fl = (FrameLayout) v.findViewById(R.id.doodle_bottom_fl);
		// 图案画板
		drawPatternView = (DrawPatternView) v.findViewById(R.id.drawPatternView);
		drawPatternView.setOnWorkingListener(this);
		// 智能图案画板
		draw2PatternView = (Draw2PatternView) v.findViewById(R.id.draw2PatternView);
		draw2PatternView.setOnWorkingListener(this);
		// 贴纸画板
		drawDecalsView = (DrawDecalsView) v.findViewById(R.id.drawDecalsView);
		drawDecalsView.setOnWorkingListener(this);
		// 贴纸组
		decalsGroup = (DecalsGroup) v.findViewById(R.id.decalsGroup);
		// 文字画板
		drawTextView = (DrawTextView) v.findViewById(R.id.drawTextView);
		drawTextView.setOnWorkingListener(this);
		// 文字区域
		edittext = (EditText) v.findViewById(R.id.edittext);
		// Gives the text surface the EditText it works with before any text tool is opened.
		drawTextView.setEdittext(edittext);
		// 画板
		drawView = (DrawView) v.findViewById(R.id.drawView);
		// Registering as add listener lets drawView's history changes reach onAdd, which refreshes
		// the undo and redo buttons.
		drawView.setOnAddListener(this);
		drawView.setOnWorkingListener(this);
		drawView.setDoodleView(this);

		// 画笔
		penFragment = new PenFragment(drawView, this);
		// 图形
		patternFragment = new PatternFragment(drawView, this, drawPatternView , draw2PatternView);

		// 贴纸
		decalsFragment = new DecalsFragment((Activity) context, drawView, this, drawDecalsView, decalsGroup);
		// Both DecalsFragment instances share the same sticker surface and group; only the type
		// set here differs.
		decalsFragment.setType(DecalsFragment.DECALS_TYPE_TIEZHI);
		
		// 线稿
		xiangaoFragment = new DecalsFragment((Activity) context, drawView, this, drawDecalsView, decalsGroup);
		xiangaoFragment.setType(DecalsFragment.DECALS_TYPE_XIANGAO);
		
		// 文字
		textFragment = new TextFragment(drawView);
		// 橡皮
		eraserFragment = new EraserFragment(drawView , this);
		
		// 补文
		grainFragment = new GrainFragment(drawView , this);

		// 上一步
		previousView = v.findViewById(R.id.img_previous);
		previousView.setOnClickListener(this);

		// 下一步
		nextView = v.findViewById(R.id.img_next);
		nextView.setOnClickListener(this);

		// 退出
		backView = v.findViewById(R.id.img_back);
		backView.setOnClickListener(this);

		// 保存
		saveView = v.findViewById(R.id.img_save);
		saveView.setOnClickListener(this);

		// 展开点击区域(fragment)
		fg_layout = (FrameLayout) v.findViewById(R.id.fragment);

		// 回收按钮
		fg_retract = v.findViewById(R.id.fragment_retract);
		// The retract button also uses fg_click, so its case in that listener removes the fragment
		// and hides the area.
		fg_retract.setOnClickListener(fg_click);
		activity = (Activity)getContext();
		// 加载布局
		addView(v);
	}

	/**
	 * Replaces the bottom toolbar with the one for type, wires its buttons to fg_click and
	 * installs a fresh emphasizeRun for that layout. It must run before emphasize(), which does
	 * nothing while emphasizeRun is null.
	 */
	public void setDoodleType(int type) {
		switch (type) {
		// 贴图模式
		case DoodleView.DOODLE_BUTTOM_TYPE_PINBU: {
			// 清空
			doodle_bottom_fl.removeAllViews();
			// 底部按钮布局
			View child = View.inflate(getContext(), R.layout.doodle_buttom_pinbu,
					null);
			doodle_bottom_fl.addView(child);
			// 显示线稿
			View button_xiangao = child.findViewById(R.id.button_xiangao);
			button_xiangao.setOnClickListener(fg_click);
			// 显示贴图
			View button_tiezhi = child.findViewById(R.id.button_tiezhi);
			button_tiezhi.setOnClickListener(fg_click);
			// 补文模式
			View button_buwen = child.findViewById(R.id.button_buwen);
			button_buwen.setOnClickListener(fg_click);
			// 底部可以强调高度
			emphasizeRun = new Runnable() {
				// Builds the four 300 ms slide animations once into shared fields, then flips
				// isEmphasize. View animations move only the drawing, not the hit area, so each
				// one is paired with a scrollBy of the same height that shifts the bar's content
				// out of its own bounds. Without the scroll, the hidden buttons would still take
				// taps.
				@Override
				public void run() {
					// 初始化动画
					if (upOutAnimation == null) {
						// 向上移动为负一, 向下移动为正一
						upOutAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, -1);
						// 动画结束后, 坐标就为动画結束的坐标
						upOutAnimation.setFillAfter(true);
						downOutAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 1);
						downOutAnimation.setFillAfter(true);
						downInAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, -1,
								Animation.RELATIVE_TO_SELF, 0);
						downInAnimation.setFillAfter(true);
						upInAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 1,
								Animation.RELATIVE_TO_SELF, 0);
						upInAnimation.setFillAfter(true);
						// 动画时间
						upOutAnimation.setDuration(300);
						downOutAnimation.setDuration(300);
						downInAnimation.setDuration(300);
						upInAnimation.setDuration(300);
					}
					// 状态取反
					isEmphasize = !isEmphasize;
					// 隐藏按钮栏
					if (isEmphasize) {

						// 播放视图动画
						doodle_top.startAnimation(upOutAnimation);
						// Example: with a 96px top bar, hiding draws it 96px higher and scrolls
						// its content by -96; the show branch undoes both with +96.
						doodle_top.scrollBy(0, -doodle_top.getHeight());

						doodle_bottom_fl.startAnimation(downOutAnimation);
						doodle_bottom_fl
								.scrollBy(0, doodle_bottom_fl.getHeight());
					} else {
						// 显示按钮栏
						doodle_top.startAnimation(downInAnimation);
						doodle_top.scrollBy(0, doodle_top.getHeight());

						doodle_bottom_fl.startAnimation(upInAnimation);
						doodle_bottom_fl
								.scrollBy(0, -doodle_bottom_fl.getHeight());
					}
				}
			};
		}
			break;
		// 涂鸦模式
		default:
		// default sits on this case, so unknown types get this toolbar.
		case DoodleView.DOODLE_BUTTOM_TYPE_TUYA: {
			// 清空
			doodle_bottom_fl.removeAllViews();

			View child = View
					.inflate(getContext(), R.layout.doodle_buttom_tuya, null);

			doodle_bottom_fl.addView(child);

			// 画布
			btn_new = child.findViewById(R.id.button_new);
			btn_new.setOnClickListener(fg_click);
			// 画笔
			View button_pen = child.findViewById(R.id.button_pen);
			button_pen.setOnClickListener(fg_click);
			// 图案
			View button_pattern = child.findViewById(R.id.button_pattern);
			button_pattern.setOnClickListener(fg_click);
			// 贴纸
			View button_decals = child.findViewById(R.id.button_decals);
			button_decals.setOnClickListener(fg_click);
			// 文字
			View button_text = child.findViewById(R.id.button_text);
			button_text.setOnClickListener(fg_click);
			// 橡皮
			View button_eraser = child.findViewById(R.id.button_eraser);
			button_eraser.setOnClickListener(fg_click);
			// 清空
			empty = child.findViewById(R.id.button_empty);
			empty.setOnClickListener(fg_click);

			// 底部可以强调高度
			emphasizeRun = new Runnable() {
				// The same toggle as the PINBU runnable, but it also moves doodle_bottom and its
				// horizontal scroller. Animations made by either runnable are reused, since both
				// check the same shared fields.
				@Override
				public void run() {

					// 初始化控件
					if (doodle_bottom == null) {
						// findViewById searches this FrameLayout's descendants, so the toolbar
						// must already be attached, which the addView above ensures.
						doodle_bottom = findViewById(R.id.doodle_bottom);
						doodle_bottom_hsv = findViewById(R.id.doodle_bottom_hsv);
					}
					// 初始化动画
					if (upOutAnimation == null) {
						// 向上移动为负一, 向下移动为正一
						upOutAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, -1);
						// 动画结束后, 坐标就为动画結束的坐标
						upOutAnimation.setFillAfter(true);
						downOutAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 1);
						downOutAnimation.setFillAfter(true);
						downInAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, -1,
								Animation.RELATIVE_TO_SELF, 0);
						downInAnimation.setFillAfter(true);
						upInAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 1,
								Animation.RELATIVE_TO_SELF, 0);
						upInAnimation.setFillAfter(true);
						// 动画时间
						upOutAnimation.setDuration(300);
						downOutAnimation.setDuration(300);
						downInAnimation.setDuration(300);
						upInAnimation.setDuration(300);

					}
					// 状态取反
					isEmphasize = !isEmphasize;
					// 隐藏按钮栏
					if (isEmphasize) {

						// 播放视图动画
						doodle_top.startAnimation(upOutAnimation);
						doodle_top.scrollBy(0, -doodle_top.getHeight());

						doodle_bottom_hsv.startAnimation(downOutAnimation);
						doodle_bottom.scrollBy(0, doodle_bottom.getHeight());

						doodle_bottom_fl.startAnimation(downOutAnimation);
						doodle_bottom_fl
								.scrollBy(0, doodle_bottom_fl.getHeight());
					} else {
						// 显示按钮栏
						doodle_top.startAnimation(downInAnimation);
						doodle_top.scrollBy(0, doodle_top.getHeight());

						doodle_bottom_hsv.startAnimation(upInAnimation);
						doodle_bottom.scrollBy(0, -doodle_bottom.getHeight());

						doodle_bottom_fl.startAnimation(upInAnimation);
						doodle_bottom_fl
								.scrollBy(0, -doodle_bottom_fl.getHeight());
					}
				}
			};
		}
			break;
		}
	}

	// 下一步 , 上一步 通过 setSelected 切换按钮状态
	@Override
	public void onClick(View v) {
		// 保存按钮
		if (v == saveView) {
			// 保存并跳转
			save(true);
		} 
		// 上一步
		else if (v == previousView) {
			// 是否有缓存
			boolean previous = drawView.previous();
			// 设置颜色
			previousView.setSelected(previous);
			// The redo button is refreshed from drawView too, since an undo changes what can be
			// redone.
			nextView.setSelected(drawView.hasNext());
		}
		// 下一步
		else if (v == nextView) {
			boolean next = drawView.next();
			nextView.setSelected(next);
			previousView.setSelected(drawView.hasPrevious());

		} 
		// 退出
		else if (v == backView) {
			// Sends a synthetic back key with a null event to the activity, so leaving goes
			// through the activity's own back handling; that onKeyDown must accept a null event.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}


	/**
	 * @Function 开启Fragment事件 , 选中后显示对应的fragment
	 */
	View.OnClickListener fg_click = new View.OnClickListener() {

		// Built on the first tap of the empty button and reused after that.
		AlertDialog emptyDialog;

		// Opens the fragment area and shows the retract button first, then each case adjusts that,
		// picks a fragment and may set drawView.actionClass. The single transaction is committed
		// at the end, even when a case adds nothing to it.
		@Override
		public void onClick(View view) {
			// 展开fragment区域
			fg_layout.setVisibility(View.VISIBLE);
			FragmentTransaction fragmentTransaction = activity.getFragmentManager()
					.beginTransaction();
			fg_retract.setVisibility(View.VISIBLE);
			switch (view.getId()) {
			
			case R.id.button_new:{
		        // The popup and its content are created only once; later taps reuse them.
		        if (popup == null) {
		        	// 初始化图像
		            popupView = View.inflate(getContext(),
	                        R.layout.doodle_btn_new, null);
		            
		            // Here this is fg_click itself, so the popup's two items come back through
		            // this same switch as the huabu and tupian cases.
		            popupView.findViewById(R.id.huabu).setOnClickListener(this);
		            
		            popupView.findViewById(R.id.tupian).setOnClickListener(this);
		            
		            
		            popup = new PopupWindow(getContext());
		            popup.setContentView(popupView);
		            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		            
		            popup.setWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.btn_new_pop_w));
		            
		            popup.setHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.btn_new_pop_h));
		            
		            popup.setOutsideTouchable(true);
		            
		            popup.setFocusable(true);
		        }
		        
		        // 不展开fragment
                fg_retract.setVisibility(View.GONE);
		        //判断是否显示布局, 如果显示布局,则 消失
                if (popup.isShowing()) {
	            	popup.dismiss();
	            }
	            
	            // The y offset places the popup just above the bottom bar. For example, with a
	            // 120px bar and a 200px popup, yoff is -320, so the popup's bottom edge lands on
	            // the bar's top edge.
	            popup.showAsDropDown(doodle_bottom_fl, 0, -doodle_bottom_fl.getHeight() - 
	            		getContext().getResources().getDimensionPixelOffset(R.dimen.btn_new_pop_h));
	        }
				break;
			
			case R.id.huabu:{
				// newDoodleCanvas may only show a dialog; the popup is dismissed right away either
				// way.
				newDoodleCanvas();
				popup.dismiss();
				// 新建画布后 , 隐藏fragment
				fg_retract.setVisibility(View.GONE);
			}
				break;
				
			case R.id.tupian:{
				Intent intent = new Intent(activity , PhotoSelectorActivity.class);
				// 最大选择
		        intent.putExtra("key_max" , 1);
		        
		        // The chosen picture comes back in the activity's onActivityResult under request
		        // code 213; this view does not handle it.
		        activity.startActivityForResult(intent, 213);

	            popup.dismiss();
	            // 隐藏fragment
	            fg_retract.setVisibility(View.GONE);
			}
				break;
			
			case R.id.button_pen:
				// Pen strokes are recorded as MyPath2 actions. The text and pattern cases leave
				// actionClass as it was.
				drawView.actionClass = Action.MyPath2.class;
				fragment = penFragment;
				fragmentTransaction.replace(
						R.id.fragment, penFragment, "画笔");
				break;
			case R.id.button_pattern:
				fragment = patternFragment;
				fragmentTransaction.replace(
						R.id.fragment, patternFragment, "图形");
				// 重置patternFragment变量
				patternFragment.init();
				break;
			case R.id.button_text:
				fragment = textFragment;
				fragmentTransaction.replace(
						R.id.fragment, textFragment, "文字");
				break;
			case R.id.button_eraser:
				fragment = eraserFragment;
				fragmentTransaction.replace(
						R.id.fragment, eraserFragment, "橡皮");
				drawView.actionClass = Action.MyEraser.class;
				// Any visible overlay surface is finished before erasing; see finishAll.
				finishAll();
				break;
			case R.id.button_buwen:{
				finishAll();
				drawView.actionClass = Action.MyColorFill.class;
				// 重置action中的bitmap
				drawView.bitmap = null;
				fragment = grainFragment;
				fragmentTransaction.replace(
						R.id.fragment, grainFragment, "填充");
			}
				break;
			case R.id.button_tiezhi:
			case R.id.button_decals:
				// 关闭线稿
				drawView.actionClass = null;
				fragment = decalsFragment;
				fragmentTransaction.replace(
						R.id.fragment, decalsFragment, "贴纸");
				break;
			// 线稿
			case R.id.button_xiangao:{
				// 关闭线稿
				drawView.actionClass = null;
				fragment = xiangaoFragment;
				fragmentTransaction.replace(
						R.id.fragment, xiangaoFragment, "线稿");
			}
				break;
			case R.id.button_empty:

				// 清空动画画布
				if (emptyDialog == null) {
					emptyDialog = new AlertDialog.Builder(activity)
							.setTitle("清空").setMessage("确定要清空画板吗?")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									empty();
									emptyDialog.dismiss();
								}
							}).create();
				}
				// Hides the fragment area before showing the dialog. Confirming calls empty() and
				// then dismisses the dialog.
				fg_layout.setVisibility(View.GONE);
				fg_retract.setVisibility(View.GONE);
				emptyDialog.show();
				break;
			// 收缩
			case R.id.fragment_retract:
				// Removes the current fragment only if it is showing; the area is hidden either
				// way.
				if (fragment != null && fragment.isVisible())
					fragmentTransaction.remove(fragment);
				fg_layout.setVisibility(View.GONE);
				fg_retract.setVisibility(View.GONE);
				break;
			}
			fragmentTransaction.commit();
		}
	};

	/**
	 * @Function 新建画布,询问是否保存当前涂鸦
	 */
	private void newDoodleCanvas() {
		// 判断当前位置,之前 是否有动作
		if (drawView.actions.size() > 0) {
			// With no recorded actions there is nothing to lose, so the else branch empties the
			// board at once. The dialog is built once: cancel does nothing, don't-save empties the
			// board, and save calls save(false).
			if (exitDialog == null) {
				exitDialog = new AlertDialog.Builder(getContext())
						.setTitle("新建画布")
						.setMessage("是否保存当前涂鸦?")
						.setNegativeButton("取消", null)
						.setNeutralButton("不保存", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 清空
										empty();
										dialog.dismiss();
									}
								})
						.setPositiveButton("保存", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// save(false) stays on this screen and empties the
											// board once the picture is saved. A RuntimeException
											// is only printed.
											save(false);
										} catch (RuntimeException e) {
											e.printStackTrace();
										}

									}
								}).create();
			}
			exitDialog.show();
		} else {
			// 清空
			empty();
		}
	}

	/**
	 * 判断是否处于 保存状态
	 */
	private boolean saveing;

	/**
	 * @Function 保存图片
	 */
	public void save(boolean isSkip) {
		// Rejects a second save while one is marked in progress. The flag is cleared when
		// drawView.save throws and after the result is handled.
		if (saveing) {
			Toast.makeText(activity, "正在保存中...", Toast.LENGTH_SHORT).show();
		} else {
			// 开始保存
			saveing = true;

			String filePath;
			try {
				// 关闭贴纸
				decalsGroup.finishALL();
				filePath = drawView.save();
			} catch (RuntimeException e) {
				e.printStackTrace();
				saveing = false;
				return;
			}
			// 显示
			if (filePath == null) {
				Toast.makeText(activity, "保存失败,请检查储存设备", Toast.LENGTH_SHORT)
						.show();
			} else if (isSkip) {
	            // 显示图片
	            Intent intent = new Intent(activity , SaveAndCustomizationActivity.class);
	            intent.putExtra("path", filePath);
	            activity.startActivity(intent);
	            // With isSkip, the path goes to the next screen under "path" and this activity is
	            // finished.
	            activity.finish();
			}
			// 保存成功且不跳转时清空画板
			if (!isSkip && filePath != null)
				empty();
			saveing = false;
		}

	}

	/**
	 * @Function 动作改变 , 改变按钮颜色
	 */
	@Override
	public void onAdd(int size) {
		// 判断之前是否有动作
		previousView.setSelected(drawView.hasPrevious());
		// 判断之后是否有动作
		nextView.setSelected(drawView.hasNext());
	}


	/**
	 * 如果fragment存在, 则回收 , 返回true 如果fragment不存在 则返回 false
	 */
	public boolean retract() {
		// callOnClick runs fg_click's retract case, which removes the visible fragment and hides
		// both views. The result tells the caller whether an open area was closed.
		if (fg_layout.getVisibility() == View.VISIBLE) {
			fg_retract.callOnClick();
			return true;
		}
		return false;
	}

	/**
	 * 包括贴纸绑定在内的, 与之相关贴纸的画板 全部完成(不摧毁)
	 */
	public void finishAll() {
		// Only visible surfaces are touched, and the smart-pattern surface is cancelled rather
		// than finished. fg_click calls this before switching to the eraser or fill tool.
		if (drawDecalsView.getVisibility() == View.VISIBLE) {
			drawDecalsView.drawFinish();
		}
		if (drawPatternView.getVisibility() == View.VISIBLE) {
			drawPatternView.drawFinish();
		}
		if (draw2PatternView.getVisibility() == View.VISIBLE) {
			draw2PatternView.cancel();
		}
		if (drawTextView.getVisibility() == View.VISIBLE) {
			drawTextView.drawFinish();
		}
	}

	/**
	 * 底部动画是否强调完毕
	 * 
	 * @return
	 */
	public boolean isEmphasize() {
		return isEmphasize;
	}

	/**
	 * 强调底部动画 , 切换按钮栏的隐藏与显示
	 */
	public void emphasize() {
		// Does nothing until setDoodleType has installed a runnable.
		if (emphasizeRun == null)
			return;
		emphasizeRun.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears the static reference so getStartY no longer sees this view, and dismisses the
		// popup so it does not outlive the window.
		super.onDetachedFromWindow();
		// 释放当前强静态引用
		staticDoodleView = null;
		if(popup != null){
			popup.dismiss();
		}
	}

	/**
	 * Top offset for drawing: 0 while the bars are hidden, otherwise the top bar height, for
	 * example 96 when a 96px bar is showing. It needs a DoodleView that has been constructed and
	 * not yet detached.
	 */
	public static int getStartY() {
		if (staticDoodleView.isEmphasize)
			return 0;
		return staticDoodleView.doodle_top.getHeight();
	}

    /**
     * One method serves the working-listener interfaces this class implements; it takes no action
     * here.
     */
    @Override
    public void onWorking() {
    }
    
    /**
     * 全部清空
     */
    private void empty(){
		// 清空内容
        drawView.empty();
        // Cancels each overlay surface and the sticker group after clearing the base drawing, so
        // nothing half-placed is left on screen.
        drawDecalsView.cancel();
        drawPatternView.cancel();
        draw2PatternView.cancel();
        drawTextView.cancel();
        decalsGroup.cancel();
		
		// 设置颜色
		previousView.setSelected(drawView.hasPrevious());
		// The buttons are refreshed from drawView's history after emptying, so their state matches
		// the cleared board.
		nextView.setSelected(drawView.hasNext());
    }
}
