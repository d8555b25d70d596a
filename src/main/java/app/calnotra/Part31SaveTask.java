/*
 * Dismisses the part's loading dialog and saves the first three entries of its pieces list in
 * order, with a JsonUtils.flush call before each. It then shows a centred custom toast with the
 * success text. Because it touches a dialog and toasts, it must run on a thread with a Looper,
 * usually the main thread.
 */
package app.calnotra;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dornerex.R;
import com.dornerex.nine_cut.MakeImagePart31;

import common.util.JsonUtils;

public class Part31SaveTask implements Runnable
{
    public final MakeImagePart31 part;

    public Part31SaveTask(MakeImagePart31 part)
    {
        this.part = part;
    }

    @Override
    public void run()
    {
        try
        {
            part.loadingDialog.dismiss();
            // pieces must hold at least three entries; a shorter list throws at get and lands in
            // the catch after the earlier pieces are already saved.
            for (int i = 0; i < 3; i++)
            {
                JsonUtils.flush(part.context, 0);
                part.saveImage(part.pieces.get(i));
            }
            View layout = part.getLayoutInflater().inflate(R.layout.custom_toast, null);
            Toast toast = new Toast(part.context);
            TextView toast_text = layout.findViewById(R.id.toast_text);
            toast_text.setText("Save Successfully");
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e)
        {
            // Any failure skips the remaining pieces and the success toast; it is logged and the
            // user is told.
            Log.e("run: ", "run: ", e);
            Toast.makeText(part.context, R.string.ninecut_save_error, Toast.LENGTH_LONG).show();
        }
    }
}
