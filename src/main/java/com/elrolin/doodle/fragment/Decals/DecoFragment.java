package com.elrolin.doodle.fragment.Decals;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrolin.doodle.R;
import com.elrolin.doodle.view.DianDianView;

import java.util.ArrayList;
import java.util.List;

public class DecoFragment extends Fragment {

    private String IMAGES_DIR = "deco";
    private List<String> imagesPath;//图片地址
    private Context context;
    /**
     * Item type stamped on every cell; the click listener reads it back to tell its callback what
     * kind of image was picked.
     */
    private int TYPE = MyOnItemClickListener.TYPE_Decoration;
    /**
     * Cells per page. Columns are fixed at 5 and rows are this value divided by 5, so it is
     * expected to be a positive multiple of 5.
     */
    private int PAGE_CONTENT_COUNT = 10;
    private ViewPager viewPager;
    private LinearLayout linear_in;
    private LinearLayout linear_out;
    private DianDianView diandianView;

    PagerAdapter pagerAdapter = new PagerAdapter() {
        // Pools of detached pages and their image views: destroyItem fills them and
        // instantiateItem drains them, so scrolling reuses views instead of inflating new ones.
        ArrayList<GridLayout> pagers = new ArrayList<GridLayout>();
        ArrayList<View> imageViews = new ArrayList<View>();

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            GridLayout viewGroup = (GridLayout) object;
            // The page's image views go into their own pool before the page is pooled, because a
            // reused page is refilled from scratch with the paths its new position needs.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                imageViews.add(viewGroup.getChildAt(i));
            }
            viewGroup.removeAllViews();

            container.removeView(viewGroup);
            pagers.add(viewGroup);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridLayout view;
            // A pooled page keeps the size and grid shape set when it was first inflated.
            if (pagers.size() > 0) {
                view = pagers.remove(0);
            } else {
                view = (GridLayout) View.inflate(context, R.layout.view_page_item, null);
                // Page height is two fifths of the screen width; a 1080 px wide screen gives 216
                // px columns and a 432 px high page.
                view.setLayoutParams(new ViewGroup.LayoutParams(displayWidth, (displayWidth / 5) * 2));
                view.setColumnCount(5);
                view.setRowCount(PAGE_CONTENT_COUNT / 5);
            }

            // This page's cells cover path indices from position*N up to, but not including,
            // min(size, (position+1)*N); with 23 paths and N = 10, page 2 shows only indices 20 to
            // 22.
            for (int i = position * PAGE_CONTENT_COUNT; i < Math.min(imagesPath.size(), (position + 1) * PAGE_CONTENT_COUNT); i++) {
                String path = imagesPath.get(i);

                ImageView imageView;
                if (imageViews.size() > 0) {
                    imageView = (ImageView) imageViews.remove(0);
                } else {
                    imageView = (ImageView) View.inflate(context, R.layout.grid_view_item, null);
                    int w_5 = displayWidth / 5;
                    // Each cell is one fifth of the width, and the page height is split across the
                    // rows: a 1080 px width with N = 10 gives 2 rows of 216 px, while N = 5 gives
                    // one row of 432 px.
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(w_5, (w_5 * 2) / (PAGE_CONTENT_COUNT / 5)));
                    // Type, listener, scale and padding are set only on first inflation and pooled
                    // views keep them, which works because every cell in one fragment shares the
                    // same TYPE.
                    imageView.setTag(R.id.type, TYPE);
                    imageView.setOnClickListener(MyOnItemClickListener.getInstance(getActivity()));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (PAGE_CONTENT_COUNT == 5)
                        imageView.setPadding(20, 20, 20, 20);
                    else
                        imageView.setPadding(w_5 / 4, w_5 / 4, w_5 / 4, w_5 / 4);
                }
                // The path tag is rewritten every time, since a pooled view may have shown a
                // different image; the click listener reads this tag.
                imageView.setTag(R.id.ImagePath, path);
                view.addView(imageView);
                imageLoader.displayImage(path, imageView);
            }

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Ceiling division: 23 paths at 10 per page gives 2 + 1 = 3 pages, 20 paths gives
            // exactly 2, and an empty list gives 0.
            return imagesPath.size() / PAGE_CONTENT_COUNT + (imagesPath.size() % PAGE_CONTENT_COUNT == 0 ? 0 : 1);
        }
    };

    public DecoFragment(Context context, String images_dir, int type, int page_content_count) {
        TYPE = type;
        IMAGES_DIR = images_dir;
        PAGE_CONTENT_COUNT = page_content_count;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        if (imagesPath == null) {
            imagesPath = new ArrayList<String>();
        }
        try {
            String[] list = context.getAssets().list(IMAGES_DIR);
            for (String imageName : list) {
                imagesPath.add("assets://" + IMAGES_DIR + "/" + imageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width is read once here; every page and cell size above is derived from it.
        displayWidth = wm.getDefaultDisplay().getWidth();
    }

    private int displayWidth;
    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.deco_fragment, container, false);
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        diandianView = (DianDianView) root.findViewById(R.id.diandian);
        viewPager.setAdapter(pagerAdapter);

        // The indicator is sized once from the page count, which stays fixed because the path list
        // is not changed after construction.
        diandianView.setCount(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fractional progress moves the indicator smoothly; halfway from page 1 to page 2
                // passes 1.5.
                diandianView.setProgress(position + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                diandianView.setProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return root;
    }
}
