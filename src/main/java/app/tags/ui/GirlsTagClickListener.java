/*
 * Handles a tap on a row's whole item view by only recording it through ClickLogger; it keeps
 * nothing from its argument.
 */
package app.tags.ui;

import android.view.View;

import app.core.logging.clicks.ClickLogger;

public class GirlsTagClickListener implements View.OnClickListener
{

    /**
     * The adapter argument is not kept; a click only logs.
     */
    public GirlsTagClickListener(GirlsTagAdapter adapter)
    {

    }

    @Override
    public void onClick(View v)
    {
        ClickLogger.log("BindsonClick: ", v, "Binds");

    }
}
