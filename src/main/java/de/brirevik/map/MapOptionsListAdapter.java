/*
 * A BaseAdapter over a list of level numbers; each row is a plain TextView whose click reports its
 * level to the listener.
 */
package de.brirevik.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The map's levels as a list; a tap chooses that level. */
public class MapOptionsListAdapter extends BaseAdapter {
    public interface OnLevelChooseListener {
        void onLevelChoose(int level);
    }

    private final List<Integer> levels;
    private final OnLevelChooseListener listener;

    public MapOptionsListAdapter(List<Integer> levels, OnLevelChooseListener listener) {
        this.levels = levels;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public Integer getItem(int position) {
        return levels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The level number doubles as the row id, so two equal levels share one id.
        return levels.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can be cast because this adapter only creates TextViews.
        TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
        final int level = levels.get(position);
        view.setText(String.valueOf(level));
        // Padding is in raw pixels, not dp.
        view.setPadding(24, 16, 24, 16);
        // The listener is set again on every bind, so a recycled row reports its new level.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLevelChoose(level);
                }
            }
        });
        return view;
    }
}
