/*
 * Routes clicks on the view it is set on to the held activity's onBackPressed, so a button acts
 * like the Back key.
 */
package app.back;

import android.view.View;

import com.dornerex.bio.activity.MainBioActivity;

public class BackClickListener implements View.OnClickListener
{
    public final MainBioActivity activity;

    public BackClickListener(MainBioActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.onBackPressed();
    }
}
