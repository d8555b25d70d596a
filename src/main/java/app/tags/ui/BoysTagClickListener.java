/*
 * Handles a tap on a row's whole item view by only recording it through ClickLogger; it keeps
 * nothing from its argument.
 */
package app.tags.ui;

import android.view.View;

import app.core.logging.clicks.ClickLogger;

public class BoysTagClickListener implements View.OnClickListener
{
    /**
     * The handler argument is not kept; a click only logs.
     */
    public BoysTagClickListener(BoysTagAdapter handler)
    {
    }

    @Override
    public void onClick(View v)
    {
        ClickLogger.log("holdrViewonClick: ", v, "holdrView");

    }
}
