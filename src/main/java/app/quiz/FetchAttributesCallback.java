/*
 * Consumes the server's attribute reply, a string of "/"-separated items each shaped "id-value",
 * and writes each valid pair into the database with setAttribute. For example, "12-5/30-7" leads
 * to setAttribute with the parsed 12 and 5, then with 30 and 7.
 */
package app.quiz;

import app.util.AppDatabase;
import app.util.AppUtils;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import java.util.List;

final class FetchAttributesCallback extends Lambda implements kotlin.jvm.functions.Function1 {

    final AppDatabase database;
    public final void onAttributesFetched(final Object o) {
        // The argument must be a String or null, otherwise the cast throws; data that isNonEmpty
        // rejects writes nothing.
        final String data = (String) o;
        if (AppUtils.INSTANCE.isNonEmpty(data)) {
            AppUtils.INSTANCE.logDebug("eee fetchAttributesFromServer data: " + data);

            List items = null;
            if (data != null) {
                items = kotlin.text.StringsKt.split(data, new String[]{"/"}, false, 0);

            }

            if (items != null) {
                for (final String item : (Iterable<String>) items) {
                    AppUtils.INSTANCE.logDebug("rrr do item: " + item);

                    final List<String> pair = kotlin.text.StringsKt.split(item, new String[]{"-"}, false, 0);
                    // An item with any other number of parts, such as "12-5-1", is skipped, as is
                    // a pair whose parsed id or value is not positive.
                    if (pair.size() == 2) {
                        final long parseLongOrZero = AppUtils.INSTANCE.parseLongOrZero(pair.get(0));
                        final int parseIntOrZero = AppUtils.INSTANCE.parseIntOrZero(pair.get(1));
                        if (parseLongOrZero > 0) {
                            if (parseIntOrZero > 0) {
                                database.setAttribute(parseLongOrZero, parseIntOrZero);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object invoke(final Object o) {
        onAttributesFetched(o);
        return Unit.INSTANCE;
    }

    FetchAttributesCallback(final AppDatabase database) {
        super(1);
        this.database = database;
    }
}
