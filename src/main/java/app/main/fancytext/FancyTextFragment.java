/*
 * Rebuilds the list on every edit. afterTextChanged passes the whole text to restyle, puts the
 * returned rows in the adapter and refreshes it, and an empty field clears the list. restyle moves
 * each ASCII letter by its offset into the style's letter run. Subclasses change the rows by
 * overriding restyle, as the decorator tab does.
 */
package app.main.fancytext;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornerex.R;

import java.util.ArrayList;
import java.util.List;

import app.clipboard.LabeledText;
import app.clipboard.LabeledTextAdapter;

/**
 * The fancy text tab: the typed text is listed in several Unicode letter styles, one row each.
 */
public class FancyTextFragment extends Fragment {
    /** Style name, first code point of its A..Z run, first code point of its a..z run. */
    public static final Object[][] STYLES = {
            {"Bold", 0x1D400, 0x1D41A},
            {"Bold Italic", 0x1D468, 0x1D482},
            {"Bold Script", 0x1D4D0, 0x1D4EA},
            {"Fraktur Bold", 0x1D56C, 0x1D586},
            {"Sans Bold", 0x1D5D4, 0x1D5EE},
            {"Monospace", 0x1D670, 0x1D68A},
            {"Fullwidth", 0xFF21, 0xFF41},
            {"Circled", 0x24B6, 0x24D0},
    };

    public EditText input;
    public RecyclerView list;
    public LabeledTextAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fancy_text, container, false);
        input = rootView.findViewById(R.id.fancy_input);
        list = rootView.findViewById(R.id.fancy_list);
        // The activity is the adapter's context, used for its preferences and its copy listener.
        adapter = new LabeledTextAdapter(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text gives no rows, instead of one row per style that holds an empty
                // string.
                adapter.items = s.length() == 0 ? new ArrayList<LabeledText>() : restyle(s.toString());
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    /** The text in each style; characters other than A..Z and a..z stay as they are. */
    public List<LabeledText> restyle(String text) {
        List<LabeledText> rows = new ArrayList<>();
        for (Object[] style : STYLES) {
            StringBuilder styled = new StringBuilder();
            // Works on UTF-16 chars, so a surrogate pair already in the input is copied as its two
            // halves, which keeps it intact.
            for (char c : text.toCharArray()) {
                if (c >= 'A' && c <= 'Z') {
                    // Uses the letter's offset from the start of the run: for Bold, 'C' gives
                    // 0x1D400 + 2 = 0x1D402. appendCodePoint writes values above 0xFFFF as a
                    // surrogate pair, so one letter may add two chars.
                    styled.appendCodePoint((Integer) style[1] + c - 'A');
                } else if (c >= 'a' && c <= 'z') {
                    styled.appendCodePoint((Integer) style[2] + c - 'a');
                } else {
                    styled.append(c);
                }
            }
            // Rows follow the order of STYLES, one row per style.
            rows.add(new LabeledText((String) style[0], styled.toString()));
        }
        return rows;
    }
}
