// Replacement for SectionCursorAdapter 2.x's SectionArrayAdapter, written from the project's callers: a ListView
// adapter over a list of items grouped into sections by getSectionFromItem. Sections keep the order in which
// their first item appears, and each section is one header row followed by its item rows.
package com.twotoasters.sectioncursoradapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.twotoasters.sectioncursoradapter.adapter.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class SectionArrayAdapter<K, V, S extends ViewHolder, H extends ViewHolder>
        extends BaseAdapter implements SectionIndexer {

    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final LayoutInflater inflater;
    private final int sectionLayoutResId;
    private final int itemLayoutResId;

    /** One entry per list row. */
    private final List<Row> rows = new ArrayList<>();
    /** List position of each section's header row. */
    private final List<Integer> sectionPositions = new ArrayList<>();
    private String[] sectionTitles = new String[0];

    public SectionArrayAdapter(Context context, int sectionLayoutResId, int itemLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.sectionLayoutResId = sectionLayoutResId;
        this.itemLayoutResId = itemLayoutResId;
    }

    protected abstract K getSectionFromItem(V item);

    protected abstract S createSectionViewHolder(View sectionView, K section);

    protected abstract void bindSectionViewHolder(int sectionPosition, S sectionViewHolder, ViewGroup parent, K section);

    protected abstract H createItemViewHolder(int sectionPosition, View itemView, V item);

    protected abstract void bindItemViewHolder(int sectionPosition, int itemPosition, H itemViewHolder, ViewGroup parent, V item);

    /**
     * Length to which section titles are cut for the fast-scroll index.
     */
    protected int getMaxIndexerLength() {
        return 3;
    }

    /**
     * Replaces the data and rebuilds the section and item rows.
     */
    public void setDataAndBuildSections(List<V> items) {
        Map<K, List<V>> sections = new LinkedHashMap<>();
        if (items != null) {
            for (V item : items) {
                K section = getSectionFromItem(item);
                List<V> sectionItems = sections.get(section);
                if (sectionItems == null) {
                    sectionItems = new ArrayList<>();
                    sections.put(section, sectionItems);
                }
                sectionItems.add(item);
            }
        }

        rows.clear();
        sectionPositions.clear();
        List<String> titles = new ArrayList<>();
        int sectionPosition = 0;
        for (Map.Entry<K, List<V>> entry : sections.entrySet()) {
            sectionPositions.add(rows.size());
            rows.add(new Row(sectionPosition, -1, entry.getKey()));
            List<V> sectionItems = entry.getValue();
            for (int i = 0; i < sectionItems.size(); i++) {
                rows.add(new Row(sectionPosition, i, sectionItems.get(i)));
            }
            String title = entry.getKey() == null ? "" : entry.getKey().toString();
            titles.add(title.length() > getMaxIndexerLength() ? title.substring(0, getMaxIndexerLength()) : title);
            sectionPosition++;
        }
        sectionTitles = titles.toArray(new String[titles.size()]);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * The section key for a header row, the item for an item row.
     */
    @Override
    public Object getItem(int position) {
        return rows.get(position).value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).isSection() ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = rows.get(position);
        View view = convertView;
        if (row.isSection()) {
            K section = (K) row.value;
            S holder;
            if (view == null) {
                view = inflater.inflate(sectionLayoutResId, parent, false);
                holder = createSectionViewHolder(view, section);
                view.setTag(holder);
            } else {
                holder = (S) view.getTag();
            }
            bindSectionViewHolder(row.sectionPosition, holder, parent, section);
        } else {
            V item = (V) row.value;
            H holder;
            if (view == null) {
                view = inflater.inflate(itemLayoutResId, parent, false);
                holder = createItemViewHolder(row.sectionPosition, view, item);
                view.setTag(holder);
            } else {
                holder = (H) view.getTag();
            }
            bindItemViewHolder(row.sectionPosition, row.itemPosition, holder, parent, item);
        }
        return view;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionPositions.isEmpty()) {
            return 0;
        }
        int index = Math.max(0, Math.min(sectionIndex, sectionPositions.size() - 1));
        return sectionPositions.get(index);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (rows.isEmpty()) {
            return 0;
        }
        return rows.get(Math.max(0, Math.min(position, rows.size() - 1))).sectionPosition;
    }

    private static final class Row {
        final int sectionPosition;
        /** Position within the section; -1 for the header row. */
        final int itemPosition;
        final Object value;

        Row(int sectionPosition, int itemPosition, Object value) {
            this.sectionPosition = sectionPosition;
            this.itemPosition = itemPosition;
            this.value = value;
        }

        boolean isSection() {
            return itemPosition < 0;
        }
    }
}
