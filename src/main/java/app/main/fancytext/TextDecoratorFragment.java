/*
 * Reuses FancyTextFragment's view and text watcher and replaces only restyle. Each edit therefore
 * lists the text wrapped in every decoration, in the order of DECORATIONS.
 */
package app.main.fancytext;

import java.util.ArrayList;
import java.util.List;

import app.clipboard.LabeledText;

/**
 * The text decorator tab: the typed text is listed inside several decorations, one row each.
 */
public class TextDecoratorFragment extends FancyTextFragment {
    /** Decoration name, text before, text after. */
    public static final String[][] DECORATIONS = {
            {"Stars", "★彡 ", " 彡★"},
            {"Wings", "꧁ ", " ꧂"},
            {"Brackets", "【 ", " 】"},
            {"Waves", "•´¯`•. ", " .•´¯`•"},
            {"Hearts", "♥♡ ", " ♡♥"},
            {"Arrows", "➶➶ ", " ➷➷"},
    };

    @Override
    public List<LabeledText> restyle(String text) {
        List<LabeledText> rows = new ArrayList<>();
        for (String[] decoration : DECORATIONS) {
            // Plain joining of strings: for Brackets, "hi" becomes "【 hi 】", and the letters
            // themselves are not restyled.
            rows.add(new LabeledText(decoration[0], decoration[1] + text + decoration[2]));
        }
        return rows;
    }
}
