/*
 * Pairs a label with its text. Both fields are public and mutable.
 */
package app.clipboard;

public class LabeledText {
    public String label;
    public String text;

    public LabeledText(String label, String text) {
        this.label = label;
        this.text = text;
    }
}
