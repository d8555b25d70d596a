package app.tags.ui;

import android.view.View;

import app.core.logging.clicks.ClickLogger;

public class BindersClickListener implements View.OnClickListener
{

    /**
     * The adapter argument is not kept; a click only logs.
     */
    public BindersClickListener(BindersTagAdapter adapter)
    {

    }

    @Override
    public void onClick(View v)
    {
        ClickLogger.log("BindsonClick: ", v, "Binds");

    }
}
