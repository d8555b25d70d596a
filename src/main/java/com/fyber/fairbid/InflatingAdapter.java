package com.fyber.fairbid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base list adapter that separates creating a row view from binding it, and tags each row with its
 * value.
 */
public abstract class InflatingAdapter<T> extends BaseAdapter {

	public final LayoutInflater inflater;

	public InflatingAdapter(LayoutInflater inflater) {
		super();
		this.inflater = inflater;

	}

	/**
	 * Returns the value shown at the given position.
	 */
	public abstract T getValueAt(int position);


	/**
	 * Inflates a <i>new</i> {@link View} if none is given, binds it to the value
	 * at the given position, tags it with that value and returns it.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// createView receives the view type, not the position. A recycled convertView is rebound
		// without inflating.
		View view = convertView != null ? convertView : createView(inflater, getItemViewType(position), parent);
		T value = getValueAt(position);
		bindView(view, value);
		// The tag lets the row's value be read back from the view through getTag.
		view.setTag(value);
		return view;
	}

	@Override
	public final Object getItem(int position) {
		return getValueAt(position);
	}


	/**
	 * Must be implemented to create a new instance of a {@link View} for a row.
	 *
	 * @param inflater The {@link LayoutInflater} to inflate the {@link View}.
	 * @param position The view type of the row to create the view for.
	 * @param parent The parent the view will be attached to.
	 * @return A <i>new</i> {@link View}.
	 */
	public abstract View createView(LayoutInflater inflater, int position, ViewGroup parent);

	/**
	 * Must be implemented to bind the {@link View} to the internal state of the adapter.
	 *
	 * @param view The {@link View} to bind to the data-set
	 * @param value The <i>current</i> value from the internal data set.
	 */
	public abstract void bindView(View view, T value);
}
