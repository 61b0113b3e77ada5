/*
 * Child row of a table-of-contents header that wraps one EPUB TOC reference and reports taps to a
 * listener. It is tied to its MyHeaderItem through the sectionable base class. As with the header,
 * equality and hash follow the reference, and the title is indented by the entry's depth.
 */
package com.prirotix.valve;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import nl.siegmann.epublib.domain.TOCReference;

import org.apache.commons.lang.StringUtils;

public class MySectionItem extends AbstractSectionableItem<MySectionItem.MyViewHolder, MyHeaderItem> {

    TOCReference tocReference;
    int depth;
    String id;
    private onFehrestClick listener;
    private int clickPosition;

    public interface onFehrestClick {
        public void onFehrestClick(View v, TOCReference tocReference);

    }



    /**
     * The header passed here becomes the section this row is shown under.
     */
    public MySectionItem(MyHeaderItem header,TOCReference tocReference, int depth, String id,onFehrestClick listener) {
        super(header);
        this.tocReference = tocReference;
        this.depth = depth;
        this.listener=listener;
        this.id=id;

    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MySectionItem) {
            MySectionItem inItem = (MySectionItem) o;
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
        return new MySectionItem.MyViewHolder(view,adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MySectionItem.MyViewHolder holder, int position, List<Object> payloads) {

        String title;
        title=tocReference.getTitle();

        // Indent the title by its depth in the table of contents
        title= StringUtils.repeat("\t\t",depth-1)+title;
        // Example: depth 3 repeats the pair twice, giving four tabs before the title; depth 1 adds
        // none.
        holder.tv_titleAr.setText(title);
        holder.tv_titleAr.setEnabled(isEnabled());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_sections;
    }


    /**
     * Holds the row views; the layout with id lin_header carries the click, not the whole row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_titleAr;
        public TextView tv_titleFr;
        public LinearLayout lin;


        public MyViewHolder(View view, FlexibleAdapter adapter) {
            super(view);


            tv_titleAr=view.findViewById(R.id.tv_fav_matn);
            tv_titleFr=view.findViewById(R.id.tv_fav_num);

            lin=view.findViewById(R.id.lin_header);
            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item is found by the holder's adapter position at click time, and its
                    // TOC reference is handed to the listener.
                    TOCReference tocReference = ((MySectionItem) adapter.getItem(MyViewHolder.this.getAdapterPosition())).tocReference;
                    listener.onFehrestClick(v, tocReference);
                }
            });




        }

    }
}
