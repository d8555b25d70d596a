/*
 * Handles a tap on a grid card. It copies the aspect pair at the tapped position from the host
 * activity into that activity's current aspect fields, then asks the system for any image through
 * ACTION_GET_CONTENT.
 */
package app.calnotra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dornerex.nine_cut.CalnoTraStartActivity;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.R;

public class CalnoTraPickListener implements View.OnClickListener
{
    public final CalnoTraGridAdapter adapter;
    public final int position;

    public CalnoTraPickListener(CalnoTraGridAdapter calnoTraGridAdapter, final int position)
    {
        this.adapter = calnoTraGridAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        CalnoTraGridAdapter.CalnoTraHost host = adapter.host;
        // The host must be a CalnoTraStartActivity; any other CalnoTraHost fails this cast.
        CalnoTraStartActivity activity = (CalnoTraStartActivity) host;
        // remember the grid chosen at this position, then open the image picker
        activity.aspectX = activity.aspectXs[position];
        activity.aspectY = activity.aspectYs[position];
        // The activity's context is cast to Activity, so it must itself be an Activity for the
        // launch to work.
        Activity pickerActivity = (Activity) activity.context;
        try
        {
            // The result returns to that activity's onActivityResult tagged with
            // Crop.REQUEST_PICK; if no app handles image content, the catch shows a short toast
            // instead.
            pickerActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Crop.REQUEST_PICK);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(pickerActivity, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
        }
    }
}
