/*
 * One-row list adapter showing a test-mode switch next to a text label taken from the selection
 * pair. The first value of selection is the label and the second is the switch state. When the
 * adapter is enabled, toggling the switch runs the callback. When it is disabled, the switch has
 * no listener and cannot be toggled.
 */
package com.fyber.fairbid;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;

public class TestModeOptionAdapter extends InflatingAdapter<Pair<String, Boolean>>{
	
	public final boolean enabled;
	public final CompoundButton.OnCheckedChangeListener checkedListener;

	public TestModeOptionAdapter(LayoutInflater inflater, Runnable callback, boolean enabled) {
		super(inflater);
		this.enabled = enabled;
		// The listener ignores the new checked state and only runs the callback; with enabled
		// false there is no listener at all.
		checkedListener = enabled ? (buttonView, isChecked) -> callback.run() : null;
	}
	
	@Override
	public View createView(LayoutInflater inflater, int position, ViewGroup parent) {
		return inflater.inflate(R.layout.fb_row_test_mode, parent, false);
	}
	

	/**
	 * Every position returns this one value; when it is null, the row shows an empty label and a
	 * disabled, unchecked switch.
	 */
	public Pair<String, Boolean> selection;

	@Override
	public Pair<String, Boolean> getValueAt(int position) {
		return selection;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// Always exactly one row, whatever selection holds.
		return 1;
	}


	/**
	 * Binds the supplied {@link View} to the <i>selection</i>.
	 * 
	 * @param view A view that can be reused.
	 * @param selection The currently selected test mode unit to bind to the {@link View}.
	 */
	@Override
	public void bindView(View view, Pair<String, Boolean> selection) {
		Switch testToggle = view.findViewById(R.id.option_switch);
		TextView textView = view.findViewById(R.id.text_hash_id);

		// The listener is detached while the state is set, so binding a recycled row does not run
		// the callback.
		testToggle.setOnCheckedChangeListener(null);
		if (selection != null) {
			// Unboxes selection.second, so a null Boolean in the pair throws a
			// NullPointerException.
			testToggle.setChecked(selection.second);
			testToggle.setEnabled(enabled);
			textView.setText(selection.first);
		} else {
			testToggle.setChecked(false);
			testToggle.setEnabled(false);
			textView.setText("");
		}
		testToggle.setOnCheckedChangeListener(checkedListener);
	}
}
