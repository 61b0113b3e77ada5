/*
 * Expandable header row of the table-of-contents list, built on FlexibleAdapter and wrapping one
 * EPUB TOC reference. Equality and hash come from that reference, so two items with the same
 * reference count as the same row. A tap opens the entry through the listener when the header has
 * no sub-items. Otherwise the tap expands or collapses its MySectionItem children.
 */
package com.prirotix.valve;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

import nl.siegmann.epublib.domain.TOCReference;

public class MyHeaderItem extends AbstractExpandableHeaderItem<MyHeaderItem.MyViewHolder, MySectionItem> {

    TOCReference tocReference;
    int depth;
    String id;
    private onHeaderClick listener;

    public MyHeaderItem(TOCReference tocReference, int depth, String id, onHeaderClick listener) {
        this.tocReference=tocReference;
        this.depth=depth;
        this.listener=listener;
        this.id=id;
    }

    public interface onHeaderClick{
        public void onHeaderClick(View v, TOCReference tocReference);
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof MyHeaderItem) {
            MyHeaderItem inItem = (MyHeaderItem) o;
            return this.tocReference.equals(inItem.tocReference);
        }
        return false;
    }
    @Override
    public int hashCode() {
        return tocReference.hashCode();
    }


    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MyViewHolder(view, adapter);}

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MyViewHolder holder, int position, List<Object> payloads) {

        // The title comes from the TOC entry, and the text view follows the item's enabled state.
        String title=tocReference.getTitle();
        holder.tv_titleAr.setText(title);
        holder.tv_titleAr.setEnabled(isEnabled());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_header_feh;
    }


    public class MyViewHolder extends ExpandableViewHolder {

        public TextView tv_titleAr;

        public MyViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            tv_titleAr=view.findViewById(R.id.tv_fav_matn);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by the holder's position at click time, so the tap
                    // maps to the right entry even after rows shift.
                    MyHeaderItem item = (MyHeaderItem) adapter.getItem(MyViewHolder.this.getFlexibleAdapterPosition());
                    // getSubItems() returning null marks a leaf; a header with an empty but
                    // non-null list toggles instead of opening.
                    TOCReference tocReference = item.tocReference;
                    // Headers without children open directly; others expand or collapse
                    if(item.getSubItems()==null){
                        listener.onHeaderClick(v,tocReference);
                    } else toggleExpansion();

                }
            });

        }
    }
}
