/*
 * Supplies the two swipeable pages of one drawer row: page 0 shows the link title and a drag
 * handle and opens the link when tapped, page 1 has delete and back buttons. The row index given
 * at construction, not the page index, selects the entry in MainActivity's parallel arrays. Drag,
 * open and delete act directly on the activity's fields and methods.
 */
package jp.co.renvinia.connect;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.renvinia.connect.kunitake.R;

public class MyPagerAdapter extends PagerAdapter {
    // LayoutInflater
    private LayoutInflater inflater;

    final MainActivity activity;

    private static final int PAGE_NUM = 2; // ページの数

    String itemTitle;
    /**
     * List row index; in instantiateItem the page index parameter shadows this name.
     */
    int position = -1;

    private View itemView;

    public MyPagerAdapter(MainActivity activity,Context context, String title, View itemView, int position) {
        this.activity = activity;


        inflater = LayoutInflater.from(context);

        this.itemTitle = title;
        this.itemView = itemView;
        this.position = position;
    }

    // 指定位置のViewを作成し、コンテナに追加する
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // findViewById matches the container's own id first, so this yields the ViewPager holding
        // these pages.
        final ViewPager pager = (ViewPager) container.findViewById(R.id.viewpager);
        final LinearLayout layout;

        if (position == 0) {
            layout = (LinearLayout) inflater.inflate(R.layout.page1, null);

            TextView title = ((TextView)layout.findViewById(R.id.title));
            title.setText(itemTitle);

            ViewHolder holder = new ViewHolder();
            holder.title = title;
            holder.handle = (ImageView)layout.findViewById(R.id.handle);
            layout.setTag(holder);

            holder.title.setText(itemTitle);



            // Pressing the handle passes the title and row index to startDrag, which enables the
            // list's touch listener.
            holder.handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    boolean flag = false;

                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        {
                            activity.startDrag(itemTitle,MyPagerAdapter.this.position); // D&D開始を通知
                            flag = true;
                            break;
                        }
                    }
                    return flag;
                }
            });

            final int finalPosition = this.position;
            // Tapping loads the row's saved URL and toggles the drawer, which closes it when open.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (finalPosition >= 0){
                            String url = activity.arrayUrl[finalPosition];
                            activity.myWebView.loadUrl(url);
                            DrawerLayout drawerLayout =
                                    (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                            if(drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.closeDrawer(Gravity.RIGHT);
                            }
                            else {
                                drawerLayout.openDrawer(Gravity.RIGHT);
                            }}}catch(Exception e){}

                }
            });


        }
        else{
            layout = (LinearLayout) inflater.inflate(R.layout.page2, null);
            ((Button)layout.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
                final int finalPosition = MyPagerAdapter.this.position;

                @Override

                public void onClick(View v) {
                    try {

                        if (finalPosition >= 0){
                            // Removes the row from the list and from both arrays at the same
                            // index, then saves them.
                            activity.mAdapter.remove(finalPosition);
                            activity.arrayItem = activity.deleteList(finalPosition,activity.arrayItem);
                            activity.arrayUrl = activity.deleteList(finalPosition,activity.arrayUrl);
                            activity.saveArray(activity.arrayItem, "link");
                            activity.saveArray(activity.arrayUrl, "linkurl");

                        }}catch(Exception e){}
                }
            });
            ((Button)layout.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swipes the row back to its title page.
                    pager.setCurrentItem(0);
                }
            });
        }
        // The page view itself is the key object, which isViewFromObject compares by equality.
        container.addView(layout);
        return layout;
    }

    // 指定位置のViewを消す
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    // ページ数を返す。
    @Override
    public int getCount() {
        return PAGE_NUM;
    }

    // Viewオブジェクトが指定位置のキーかどうかを判定する
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }
}
