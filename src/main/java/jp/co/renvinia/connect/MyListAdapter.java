/*
 * Backs the drawer list of link titles and binds each row to a two-page ViewPager driven by
 * MyPagerAdapter. A private copy, mStrings, mirrors the adapter's items through add, insert,
 * remove and clear, so removal by index can rebuild the list.
 */
package jp.co.renvinia.connect;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.co.renvinia.connect.kunitake.R;

 public class MyListAdapter extends ArrayAdapter<String>{

    // リスト項目で表示したい文字列をセットする
    private ArrayList<String> mStrings = new ArrayList<>();
     final MainActivity activity;
    private static final float BUTTON_WIDTH_DP = 100f; // ボタンの横幅

    private int margin;
    private LayoutInflater mInflater = null;
    private int mLayout;

    public MyListAdapter(MainActivity activity,Context context, int layout) {
        super(context, layout);
        this.activity = activity;
        this.mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mLayout = layout;
        final float scale = getContext().getResources().getDisplayMetrics().density; // dpをpxに変換するためのscale
        int btnNum = 1; // 表示するボタンの数
        int btnWidth = (int) (BUTTON_WIDTH_DP * btnNum * scale + 0.5f); // ボタンの横幅(px)
        // A negative page margin overlaps neighbouring pages. Example at density 2.0: btnWidth is
        // 200 px, margin is -620 + 200 = -420 px.
        margin = - (int) (310 * scale) + btnWidth; // pageの左のマージン
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // row_some.xmlをViewとして取得する
        View view;
        if (null == convertView) {
            view = mInflater.inflate(R.layout.row_some, null);
        } else {
            view = convertView;
        }

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setPageMargin(margin);
        // A new pager adapter is built on every bind, carrying this row's title and index.
        viewPager.setAdapter(new MyPagerAdapter(activity, getContext(), getItem(position), view, position));

        return view;
    }

    @Override
    public void add(String str){
        super.add(str);
        // 自前のリストに追加する
        mStrings.add(str);
    }


    @Override
    public void clear(){
        super.clear();
        // 自前のリストをクリアする
        mStrings.clear();
    }

     @Override
     public void insert(String object, int index) {
         super.insert(object, index);

         mStrings.add(index, object);
     }
     @Override
     public void remove(String object){
         super.remove(object);

         mStrings.remove(object);
     }

     // 指定位置の項目だけを消す(同じ文字列の項目が他にあっても)
     public void remove(int position) {
         ArrayList<String> items = new ArrayList<>(mStrings);
         items.remove(position);
         clear();
         for (String item : items) {
             add(item);
         }
     }
}
