/*
 * Feeds a grid with one cell per label. Each cell inflates the given layout and fills the image
 * view and label view, found by the ids passed in, from the arrays at the same position.
 */
package cn.callalin.jxydt.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 首页九宫格：每格一张图片和一个标签
 */
public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int[] drawables;
	private String[] texts;
	private int layout;
	private int imageId;
	private int labelId;

	public GridViewAdapter(Context context, int[] drawables, String[] texts, int layout, int imageId, int labelId) {
		this.inflater = LayoutInflater.from(context);
		this.drawables = drawables;
		this.texts = texts;
		this.layout = layout;
		this.imageId = imageId;
		this.labelId = labelId;
	}

	@Override
	public int getCount() {
		// The count comes from texts, so drawables needs at least as many entries or getView
		// throws for the extra positions.
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled cell is reused as is, and only its image and label are rebound; false
			// leaves the new view unattached so the grid can add it itself.
			convertView = inflater.inflate(layout, parent, false);
		}
		((ImageView) convertView.findViewById(imageId)).setImageResource(drawables[position]);
		((TextView) convertView.findViewById(labelId)).setText(texts[position]);
		return convertView;
	}
}
