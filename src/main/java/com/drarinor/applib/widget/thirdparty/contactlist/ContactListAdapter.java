package com.drarinor.applib.widget.thirdparty.contactlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * 带分组标题的索引列表 Adapter。构造时按 {@link ContactItemComparator} 排序列表并建立默认索引；
 * 每行布局里由 {@link #getSectionTextView} 给出的标题只在分组第一项显示。
 */
public abstract class ContactListAdapter extends ArrayAdapter<ContactItem> {

    private final int resource;
    private final List<ContactItem> items;
    private ContactSectionIndexer indexer;
    private boolean indexVisible = true;

    public ContactListAdapter(Context context, int resource, List<ContactItem> items) {
        super(context, resource, items);
        this.resource = resource;
        this.items = items;
        Collections.sort(items, new ContactItemComparator());
        indexer = new ContactSectionIndexer(items);
    }

    public ContactSectionIndexer getIndexer() {
        return indexer;
    }

    public void setSectionIndexer(ContactSectionIndexer indexer) {
        this.indexer = indexer;
    }

    /**
     * 是否显示分组标题，默认显示
     */
    public void setIndexVisible(boolean indexVisible) {
        this.indexVisible = indexVisible;
    }

    /**
     * 填充一行的内容（分组标题除外）
     */
    public abstract void bindItemView(View view, ContactItem item, int position);

    /**
     * 行布局中的分组标题 View
     */
    public abstract TextView getSectionTextView(View view);

    @Override
    public void notifyDataSetChanged() {
        // The list may have been refilled in place, so the section positions are recomputed.
        indexer.buildIndex(items);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ContactItem item = getItem(position);
        TextView sectionView = getSectionTextView(view);
        if (sectionView != null) {
            boolean show = indexVisible && indexer.isFirstInSection(position);
            sectionView.setVisibility(show ? View.VISIBLE : View.GONE);
            sectionView.setText(indexer.getSectionTitle(item.getIndexKey()));
        }
        bindItemView(view, item, position);
        return view;
    }
}
