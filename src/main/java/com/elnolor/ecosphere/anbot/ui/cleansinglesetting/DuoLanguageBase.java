/*
 * Adapter that turns a list of DuoLanguageEntity items into list rows. Each row shows the entity's
 * getQuanCheng() and getN() texts, and shows an image only when getAc() is exactly "1". Rows are
 * recycled: the child views found on first inflation are kept in a Holder stored in the view's
 * tag, and getView binds the entity at the requested position into them.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DuoLanguageBase extends BaseAdapter {
    private String tag = "DuoLanguageBase";
    private ArrayList<DuoLanguageEntity> list;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Stores the caller's list itself rather than a copy, and every adapter method reads it live,
     * so changes to that list appear once the list view is refreshed.
     */
    public DuoLanguageBase(Context context, ArrayList<DuoLanguageEntity> list) {
        this.context = context;
        this.list = list;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup vg) {
        // A recycled row already carries its Holder in the tag, so the child lookups below run
        // only once per inflated row.
        if (view != null) {
            holder = (Holder) view.getTag();
        } else {
            // Inflated with no parent; this is why the class suppresses the InflateParams lint
            // warning.
            view = layoutInflater.inflate(R.layout.duo_language_item, null);
            holder = new Holder();
            holder.tv_yuYan_quanCheng = (TextView) view.findViewById(R.id.tv_yuYan_quanCheng);
            holder.tv_yuYan_suoXie = (TextView) view.findViewById(R.id.tv_yuYan_suoXie);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.rll = (RelativeLayout) view.findViewById(R.id.rll);
            view.setTag(holder);
        }
        DuoLanguageEntity entity = list.get(pos);
        // A null entry skips binding, so the row keeps whatever texts and image state it showed
        // before.
        if (entity != null) {
            holder.tv_yuYan_quanCheng.setText(entity.getQuanCheng());
            holder.tv_yuYan_suoXie.setText(entity.getN());
            // Expects a non-null ac value, since equals is called on it.
            if (entity.getAc().equals("1")) {
                holder.img.setVisibility(View.VISIBLE);
            } else {
                holder.img.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Reassigned on every getView call, so it always points at the holder of the row currently
     * being bound.
     */
    private Holder holder;

    public class Holder {
        TextView tv_yuYan_quanCheng, tv_yuYan_suoXie;
        ImageView img;
        RelativeLayout rll;
    }


}
