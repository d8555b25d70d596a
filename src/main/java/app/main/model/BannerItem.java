/*
 * Holds one drawable resource id, in a public field that can be changed.
 */
package app.main.model;

/** One banner page: the drawable it shows. */
public class BannerItem {

    public int resId;

    public BannerItem(int resId) {
        this.resId = resId;
    }
}
