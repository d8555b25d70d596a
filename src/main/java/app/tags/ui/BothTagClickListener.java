/*
 * Handles a tap on a row's whole item view by only recording it through ClickLogger; it keeps no
 * state and copies nothing.
 */
package app.tags.ui;

import android.view.View;

import app.core.logging.clicks.ClickLogger;

public class BothTagClickListener implements View.OnClickListener
{

    /**
     * The adapter argument is not kept; a click only logs.
     */
    public BothTagClickListener(BothTagAdapter adapter)
    {

    }

    @Override
    public void onClick(View v)
    {
        ClickLogger.log("BindViewonClick: ", v, "BindView");

    }
}
