package app.main.iab.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.Comparator;

/**
 * 价格比较器，用于比较 SkuDetails 对象的价格。
 * 实现 Comparator 接口，可用于排序操作（例如 Collections.sort() 方法）。
 * 该比较器根据 price_amount_micros 字段比较两个 SkuDetails 对象的价格。
 */
public final class PriceComparator implements Comparator {

    /**
     * 比较两个 SkuDetails 对象，根据价格排序，价格以微单位计。
     *
     * @param o1 表示第一个 SkuDetails 对象。
     * @param o2 表示第二个 SkuDetails 对象。
     * @return 比较两个 SkuDetails 对象的结果。
     */
    @Override
    public int compare(Object o1, Object o2) {
        SkuDetails s1 = (SkuDetails) o1;
        SkuDetails s2 = (SkuDetails) o2;
        // optLong returns 0 when price_amount_micros is missing, so such items sort first. For
        // example, 990000 sorts before 1990000.
        long f1 = s1.parsedJson.optLong("price_amount_micros");
        long f2 = s2.parsedJson.optLong("price_amount_micros");

        return Long.compare(f1, f2);
    }
}
