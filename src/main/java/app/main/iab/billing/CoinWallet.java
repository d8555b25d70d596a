/*
 * Holds a shared coin balance in one static instance and persists it under the "_coins" key when
 * it changes. addCoins raises the balance, and showConsumeDialog asks the user to spend a fixed 5
 * coins while ConfirmClickListener does the deduction. Persistence happens only after the context
 * field has been set.
 */
package app.main.iab.billing;

import android.app.AlertDialog;
import android.content.Context;

import common.util.JsonUtils;

/**
 * 内部虚拟货币管理类，用于用户管理他们的虚拟货币余额。
 * 提供添加与消费金币的功能。
 *
 */
public final class CoinWallet {

    public int coins;
    public Context context;

    // 单例持有者
    public static final class CoinWalletHolder {
        /**
         * Created when the holder class is first loaded, and ConfirmClickListener reads this
         * instance rather than the wallet it is given.
         */
        public static final CoinWallet instance = new CoinWallet();
    }

    /**
     * 向用户的余额中添加指定数量的金币，并保存新余额。
     *
     * @param amount 要添加的金币数量。非正数时忽略。
     *
     */
    public void addCoins(int amount) {
        // Zero or negative amounts return early, so this method never lowers the balance.
        if (amount <= 0) {
            return;
        }
        coins += amount;
        // Without a context the new balance lives in memory only.
        if(context != null) JsonUtils.putInt(context, "_coins", coins);
    }

    /**
     * 显示一个确认框，询问用户是否消耗一定数量的金币。
     *
     * @param context  用于显示对话框的 Context。
     * @param callback 根据操作成功或失败触发回调。
     */
    public void showConsumeDialog(Context context, ConsumeCallback callback) {
        // The price is fixed, so the message always reads "Confirm the consumption of 5 coins？".
        int priceInCoins = 5;
        String message = String.format("Confirm the consumption of %d coins？", priceInCoins);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton("cancel", new CancelClickListener(this, context))
                .setPositiveButton("yes", new ConfirmClickListener(this, priceInCoins, callback, context))
                .show();
    }

    public interface ConsumeCallback {
        /**
         * 当消耗操作完成时调用。
         *
         * @param success 如果消耗成功则为 true，否则为 false。
         */
        void onResult(boolean success);
    }
}
