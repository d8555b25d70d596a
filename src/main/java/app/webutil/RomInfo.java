/*
 * Builds one descriptive string from decoded parts chosen by the device's SDK level. Each listed
 * level picks model and release texts and one of three ROM constants. That ROM string is split
 * into two numbers, and their ratio enters the result only when below 2. A null context returns a
 * fixed decoded string instead, and the context is otherwise not read.
 */
package app.webutil;

import android.content.Context;
import android.os.Build;

import static app.bridge.StringUtil.decode;

public class RomInfo {

    public static final String ROM_DEFAULT;
    public static final String ROM_MARSHMALLOW;
    public static final String ROM_NOUGAT;

    static {
        decode("");
        ROM_DEFAULT = decode("");
        ROM_MARSHMALLOW = decode("");
        ROM_NOUGAT = decode("");
        decode("");
        decode("");
    }

    public static String getRomInfo(Context context) {
        if (context == null) {
            return decode("");
        }
        String model;
        String release;
        String rom;
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.LOLLIPOP:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                model = decode("");
                release = decode("");
                rom = ROM_DEFAULT;
                break;
            case Build.VERSION_CODES.M:
                model = decode("");
                release = decode("");
                rom = ROM_MARSHMALLOW;
                break;
            case Build.VERSION_CODES.N:
            case Build.VERSION_CODES.N_MR1:
                model = decode("");
                release = decode("");
                rom = ROM_NOUGAT;
                break;
            // O reuses ROM_MARSHMALLOW. Any level outside the listed cases, including later ones,
            // takes the default branch.
            case Build.VERSION_CODES.O:
                model = decode("");
                release = decode("");
                rom = ROM_MARSHMALLOW;
                break;
            default:
                model = decode("");
                release = decode("");
                rom = ROM_DEFAULT;
                break;
        }
        String result = decode("");
        // With fewer or more than two parts, or a parse failure, result keeps its decoded default.
        // For parts 2 and 3 the ratio 1.5 is kept. A first value of 0 gives Infinity or NaN, which
        // fails the test.
        try {
            String[] parts = rom.split(decode(""));
            if (parts != null && parts.length == 2) {
                float first = Float.valueOf(parts[0]);
                float last = Float.valueOf(parts[1]) / first;
                if (last < 2.0f) {
                    result = String.valueOf(last);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decode("") + model + decode("") + release + decode("") + result + decode("") + rom + decode("");
    }
}
