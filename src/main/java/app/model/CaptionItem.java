/*
 * Holds a single caption's text in a public field that callers assign after construction.
 */
package app.model;

public class CaptionItem {

    public String text;

    public CaptionItem() {

    }

}
