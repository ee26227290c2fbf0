/*
 * Shows a list of Consumable items, each row with its name and an icon loaded by Glide, and
 * reports a tap on a row to a single optional listener. The listener is read at click time, so it
 * can be set after the adapter is attached to the list.
 */
package com.elnolor.ecosphere.ui.buyconsumable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.bean.Consumable;

import java.util.List;

class ConsumableBuylistAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference; the adapter never changes it.
     */
    private List<Consumable> mConsumableList;
    private Context mContext;

    public ConsumableBuylistAdapter(List<Consumable> list, Context context) {
        mConsumableList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mConsumableList.size();
    }

    @Override
    public Object getItem(int position) {
        return mConsumableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured as final so the click handler below reports the item this row is currently
        // bound to.
        final Consumable consumable = mConsumableList.get(position);

        ConsumableHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.consumablelistbuy_item, parent,false);
            holder = new ConsumableHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ConsumableHolder) convertView.getTag();
        }
        holder.consumableTitleTv.setText(consumable.getName());
        // The default drawable shows while the icon loads and stays if the load fails, so a
        // recycled row does not keep showing the previous item's icon.
        Glide.with(mContext).load(consumable.getIcon()).asBitmap().error( mContext.getResources().getDrawable(R.drawable.consume_default)).placeholder(mContext.getResources().getDrawable(R.drawable.consume_default)).into(holder.consumableImg);
        // A new listener is set on every bind, which replaces the old one on a recycled row;
        // otherwise a tap could report the item the row showed before.
        holder.consumableLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnConsumableClickListener != null) {
                    mOnConsumableClickListener.onConsumableClick(consumable);
                }
            }
        });
        return convertView;
    }

    /**
     * Stays null until setOnConsumableClickListener is called; until then, taps are ignored.
     */
    private onConsumableClickListener mOnConsumableClickListener;

    public interface onConsumableClickListener {
        public void onConsumableClick(Consumable consumable);
    }

    public void setOnConsumableClickListener(onConsumableClickListener listener) {
        this.mOnConsumableClickListener = listener;
    }

    /**
     * Looks up the three row views once per inflated row so that recycled rows skip findViewById.
     */
    static class ConsumableHolder {
        LinearLayout consumableLl;
        ImageView consumableImg;
        TextView consumableTitleTv;

        public ConsumableHolder(View view) {
            consumableLl = (LinearLayout) view.findViewById(R.id.ll_consumable);
            consumableTitleTv = (TextView) view.findViewById(R.id.tv_consumable_title);
            consumableImg = (ImageView) view.findViewById(R.id.iv_consumable_pic);
        }
    }
}
