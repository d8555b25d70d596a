/*
 * Adapts a list of RowInfo entries to two-line list rows, colouring the first line by status and
 * showing the message line only for retryable entries.
 */
package com.fyber.fairbid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;

import java.util.List;

public class InfoRowsAdapter extends InflatingAdapter {
    public final List<RowInfo> items;

    public InfoRowsAdapter(LayoutInflater layoutInflater, List<RowInfo> items) {
        super(layoutInflater);
        this.items = items;
    }

    @Override
    public void bindView(View view, Object item) {
        RowInfo info = (RowInfo) item;

        TextView firstRowView = (TextView) view.findViewById(R.id.text_first_line);
        firstRowView.setText(info.code);
        int color;
        // TROUBLED and FAILED get their own colours; every other status uses the primary list
        // colour.
        switch (info.status) {
            case TROUBLED:
                color = R.color.fb_ts_troubled;
                break;
            case FAILED:
                color = R.color.fb_ts_sad;
                break;
            default:
                color = R.color.fb_ts_list_primary;
                break;
        }
        firstRowView.setTextColor(firstRowView.getResources().getColor(color));

        TextView secondRowView = (TextView) view.findViewById(R.id.text_second_line);
        // Both branches set visibility, so a reused row view never keeps the message line from a
        // previous entry; GONE removes it from the layout entirely.
        if (info.retryable) {
            secondRowView.setText(info.message);
            secondRowView.setVisibility(View.VISIBLE);
        } else {
            secondRowView.setVisibility(View.GONE);
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.primary_icon);
        iconView.setImageResource(info.attempts);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getValueAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change whenever items are inserted or removed.
        return i;
    }

    @Override
    public View createView(LayoutInflater inflater, int type, ViewGroup parent) {
        return inflater.inflate(R.layout.fb_row_info_two_lines, parent, false);
    }
}
