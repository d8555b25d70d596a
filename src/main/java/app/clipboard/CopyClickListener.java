/*
 * Copies a holder's text to the clipboard only after CoinWallet's consume dialog reports success,
 * then records the copy and confirms it. owner supplies the context for the consume dialog and a
 * copiedNumber counter that all listeners built with the same adapter share. Each success
 * increments that counter and saves it under "COPIED_NUMBER" in the "MyPrefsFile" preferences. If
 * the callback reports failure, nothing is copied, counted or shown.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import app.main.iab.billing.CoinWallet;
import androidx.appcompat.app.AlertDialog;

public class CopyClickListener implements View.OnClickListener {
    public final LabeledTextAdapter owner;
    public final LabeledTextAdapter.Holder item;
    public final Context context;

    public CopyClickListener(LabeledTextAdapter owner, LabeledTextAdapter.Holder item, Context context) {
        this.owner = owner;
        this.item = item;
        this.context = context;
    }

    @Override
    public void onClick(final View view) {

        // The text is read inside the callback, so it is whatever the holder shows when
        // consumption succeeds, not when the view was tapped.
        CoinWallet.CoinWalletHolder.instance.showConsumeDialog(owner.context, new CoinWallet.ConsumeCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", item.textView.getText());
                    clipboard.setPrimaryClip(clip);

                    // The in-memory count is updated first and then persisted. apply() writes in
                    // the background, so the in-memory value is the current one.
                    owner.copiedNumber = 1 + owner.copiedNumber;
                    SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("COPIED_NUMBER", owner.copiedNumber);
                    editor.apply();

                    // The confirmation uses this listener's own context, while the consume dialog
                    // uses owner.context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final AlertDialog dialog = builder.create();

                    dialog.setTitle(item.textView.getText());
                    dialog.setMessage("Copied! You can paste it anywhere.");
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    // The only button dismisses the dialog and takes no other action.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", onClickListener);

                    dialog.show();
                }
            }

        });



    }
}
