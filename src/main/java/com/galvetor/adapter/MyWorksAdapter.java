/*
 * Binds a caller-supplied list of GoodItem entries to WorkItemView rows in a ListView, showing
 * name, price, work type, required picture count and the first image. Clicks on row controls come
 * back through onClick: the delete button passes a position to the OnDataStatusChangeListener, and
 * a checkbox updates its item's check flag and reports whether all items are now checked. Every
 * created row is registered with this adapter as its reset listener and kept in itemViews, so
 * onReset can restore all rows together.
 */
package com.galvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvetor.adapter.WorkItemView.MoveableViewListener;
import com.galvetor.jfr.R;
import com.galvetor.json.GoodsListJson.GoodItem;
import com.galvetor.work.WorkType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * @项目名称:JFR
 * @描述: 我的作品列表适配器
 */
public class MyWorksAdapter extends BaseAdapter implements OnClickListener,
        MoveableViewListener {

    /**
     * The caller's own list object, so check flags set here are visible to the caller and getCount
     * follows its size.
     */
    private ArrayList<GoodItem> goodsList;
    private Context mContext;
    private WorkType mWorkType;
    private OnDataStatusChangeListener mChangeListener;// 删除列表和全选的接口
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Grows by one each time getView creates a row and is never trimmed; onReset walks every
     * entry.
     */
    private ArrayList<WorkItemView> itemViews;// 列表View
    private ListView mListView;// 列表本身


    public MyWorksAdapter(Context context, ArrayList<GoodItem> list,
                          OnDataStatusChangeListener l, ListView lsv) {
        mWorkType = new WorkType();
        itemViews = new ArrayList<WorkItemView>();
        this.goodsList = list;
        this.mContext = context;
        this.mChangeListener = l;
        this.mListView = lsv;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_price;
        ImageView imv_icon;
        TextView tv_typename;
        TextView btn_delete;
        CheckBox checkBoxk;
        TextView tv_pics;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHoder;
        GoodItem items = goodsList.get(position);
        if (convertView == null) {
            vHoder = new ViewHolder();
            // A new row is wired once: it reports resets to this adapter, gets the ListView, is
            // recorded in itemViews, and its child views are cached in a ViewHolder stored as its
            // tag.
            convertView = new WorkItemView(mContext);
            ((WorkItemView) convertView).setOnResetListener(this);
            ((WorkItemView) convertView).setListView(mListView);
            itemViews.add(((WorkItemView) convertView));
            vHoder.checkBoxk = (CheckBox) convertView.findViewById(R.id.checkbox);
            vHoder.imv_icon = (ImageView) convertView
                    .findViewById(R.id.imv_order_icon);
            vHoder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_order_name);
            vHoder.tv_pics = (TextView) convertView
                    .findViewById(R.id.tv_order_photos);
            vHoder.tv_price = (TextView) convertView
                    .findViewById(R.id.tv_order_price);
            vHoder.tv_typename = (TextView) convertView
                    .findViewById(R.id.tv_type_name);
            vHoder.btn_delete = (TextView) convertView
                    .findViewById(R.id.btn_delete);
            vHoder.btn_delete.setOnClickListener(this);

            // The delete button holds two tags: this keyed one holds its row view, used in onClick
            // to ask the row about enableDelete; the plain tag set below holds the position.
            vHoder.btn_delete.setTag(R.id.btn_delete, convertView);
            vHoder.checkBoxk.setOnClickListener(this);

            convertView.setTag(vHoder);
        } else {
            vHoder = (ViewHolder) convertView.getTag();
        }
        ((WorkItemView) convertView).setGoodsItem(items);

        // Positions are set again on every bind because a recycled row may now show a different
        // item.
        vHoder.btn_delete.setTag(position);
        vHoder.checkBoxk.setTag(position);
        vHoder.checkBoxk.setChecked(items.check);

        // Only the first picture is shown, loaded from the URL its getPicUrl returns.
        if (items.imgList != null && items.imgList.length > 0) {
            ImageLoader.getInstance().displayImage(
                    items.imgList[0].getPicUrl(mContext),
                    vHoder.imv_icon, getSimpleOptions());
        } else {
            // No picture: the placeholder replaces a recycled row's icon.
            ImageLoader.getInstance().displayImage(null, vHoder.imv_icon,
                    getSimpleOptions());
        }
        vHoder.tv_price.setText(items.goods_price);
        vHoder.tv_name.setText(items.name);
        String typename = mWorkType.getWorkType(items.img_type);
        vHoder.tv_typename.setText(typename);

        // reqPics is overwritten on each bind from the shown type name: "相册" gives 20, "台历" gives
        // 13, any other name 1; an item whose type maps to "台历" shows "13P".
        if (typename.equals("相册")) {
            items.reqPics = 20;
        } else if (typename.equals("台历")) {
            items.reqPics = 13;
        } else {
            items.reqPics = 1;
        }

        vHoder.tv_pics.setText(items.reqPics + "P");
        return convertView;
    }

    /**
     * Built on first use and cached, so all rows share one options object: the default icon covers
     * loading, empty URI and failure, with memory and disk caching and RGB_565 decoding.
     */
    private DisplayImageOptions getSimpleOptions() {
        if (mDisplayImageOptions != null) {
            return mDisplayImageOptions;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_load_default)
                .showImageForEmptyUri(R.drawable.ic_load_default)
                .showImageOnFail(R.drawable.ic_load_default).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mDisplayImageOptions = options;
        return options;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {

        super.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete) {
            onReset();// 先恢复所有列表的样式
            WorkItemView itemView = (WorkItemView) v
                    .getTag(R.id.btn_delete);

            // The delete reaches the listener only if the row view is found, enableDelete returns
            // true and a listener is set; the position comes from the button's plain tag.
            if (itemView != null && itemView.enableDelete()
                    && mChangeListener != null)
                mChangeListener.onDeleteData((Integer) v.getTag());// 执行删除
        } else {
            // Any other click is treated as a checkbox click, and its new state is copied to its
            // item.
            CheckBox cBox = (CheckBox) v;
            if (v.getTag() != null) {
                int pos = (Integer) v.getTag();
                goodsList.get(pos).check = cBox.isChecked();

                // selectall stays true only if every item is checked; with three items where the
                // second is unchecked, the loop stops there and reports false.
                boolean selectall = true;
                for (GoodItem items : goodsList) {
                    // 只要有一个没选就退出
                    if (!items.check) {
                        selectall = false;
                        break;
                    }
                }
                if (mChangeListener != null)
                    mChangeListener.onSelectAll(selectall);

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Implemented by the list's owner: onDeleteData gets the position to remove, onSelectAll
     * whether all items are checked.
     */
    public static interface OnDataStatusChangeListener {
        public void onDeleteData(int pos);

        public void onSelectAll(boolean selectAll);
    }

    @Override
    public void onReset() {
        for (WorkItemView v : itemViews) {
            v.reset();
        }
    }

}
