/*
 * Fetches contact regions from the v1 API and shows them in an animated expandable list, with a
 * group for each region listing its areas. When data arrives, resp is stored, an adapter reading
 * straight from resp is attached, and every group is expanded. Group taps are consumed, so the
 * groups stay open. Tapping an area opens ContactUsActivity with that ContactUsArea as an extra.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.IntlProgressSubscriber;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.common.ContactUsArea;
import com.elnolor.ecosphere.network.bean.common.ContactUsResponse;
import com.elnolor.ecosphere.view.AnimatedExpandableListView;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;

public class ContactUsListActivity extends BaseFragmentActivity
        implements ExpandableListView.OnGroupExpandListener,ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener,
        AbsListView.OnScrollListener,
        ExpandableListView.OnGroupCollapseListener{

    private AnimatedExpandableListView listView;
    private ContactListAdapter mAdapter;
    /**
     * Null until the request succeeds; every adapter method dereferences it, so the adapter is
     * created only after this field is set.
     */
    private ContactUsResponse resp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        initView();
        loadContactUsData();
    }

    public void back(View view) {
        finish();
    }

    private void initView(){
        ((TextView)findViewById(R.id.titleContent)).setText(getString(R.string.setting_contact_us));
        listView = (AnimatedExpandableListView)findViewById(R.id.elvTheatre);
        // A blank View is added as a list header, and the default group indicator is removed so
        // group rows show only the inflated header layout.
        View v = new View(this);
        listView.addHeaderView(v);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        listView.setOnScrollListener(this);
    }

    private void loadContactUsData(){
        Network.getApiService("v1").getContactUsData()
                .map(new HttpResultFunc<ContactUsResponse>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(new IntlProgressSubscriber<ContactUsResponse>(this,false) {
                    @Override
                    public void success(ContactUsResponse data) {
                        // resp must be assigned before the adapter is attached, because the list
                        // immediately asks the adapter for counts that read resp.
                        resp = data;
                        mAdapter = new ContactListAdapter(ContactUsListActivity.this);
                        listView.setAdapter(mAdapter);
                        expandAll();
                    }
                });

    }

    private void expandAll() {
        // Because getGroupId returns the position, each id is also the group index. With 3 regions
        // the loop expands groups 2, 1 and then 0.
        int count = mAdapter.getGroupCount();
        for (int i = count - 1; i >= 0; i--) {
            listView.expandGroup((int) mAdapter.getGroupId(i));
        }
    }

    //点击子选项后
    @Override
    public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(this,ContactUsActivity.class);
        // The child is the ContactUsArea at that region and area position. Returning true marks
        // the click as handled.
        intent.putExtra(ContactUsActivity.INTENT_ARG_AREA,(ContactUsArea)mAdapter.getChild(groupPosition,childPosition));
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView listView, View view, int i, long l) {
        // Consuming every group click keeps the list from collapsing a group on tap, so the groups
        // opened by expandAll stay open.
        return true;//不允许
    }

    @Override
    public void onGroupCollapse(int i) {

    }

    @Override
    public void onGroupExpand(int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Holds no data of its own. Every lookup indexes resp.getRegionList() by position, so
     * positions must stay within the lists of the current response.
     */
    public class ContactListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private LayoutInflater inflater;
        private Context context;

        public ContactListAdapter(Context context){
            this.context=context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition){
            // For example, group 1 and child 0 give the first area of the second region.
            return resp.getRegionList().get(groupPosition).getAreaList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition){
            // Ids are plain positions, matching the false returned by hasStableIds.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A view is inflated only when none is offered for reuse, and its subviews are cached
            // in the tag; a recycled view just gets new text. imgCheck is cached but not set here.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.contact_us_list_child, viewGroup, false);
                holder.text = (TextView) view.findViewById(R.id.text);
                holder.imgCheck =  (ImageView) view.findViewById(R.id.imgCheck);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.text.setText(((ContactUsArea)getChild(groupPosition, childPosition)).getAreaName());

            return view;
        }
        @Override
        public int getRealChildrenCount(int groupPosition){
            // Number of areas in the region at this group position.
            return resp.getRegionList().get(groupPosition).getAreaList().size();
        }

        @Override
        public Object getGroup(int groupPosition){
            return resp.getRegionList().get(groupPosition);
        }
        @Override
        public int getGroupCount(){
            return resp.getRegionList().size();
        }

        @Override
        public long getGroupId(int groupPosition){
            return groupPosition;
        }
        @Override
        public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup){
            HeaderViewHolder holder;
            if (view == null) {
                holder = new HeaderViewHolder();
                view = inflater.inflate(R.layout.header, viewGroup, false);
                holder.text = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (HeaderViewHolder) view.getTag();
            }

            // The group row shows the region's name.
            holder.text.setText(resp.getRegionList().get(groupPosition).getRegion());
            return view;
        }

        @Override
        public boolean hasStableIds(){
            return false;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition){
            return true;
        }

        class HeaderViewHolder{
            TextView text;
        }

        class ViewHolder {
            TextView text;
            ImageView imgCheck;
        }
    }

}
