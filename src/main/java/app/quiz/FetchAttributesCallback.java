package app.quiz;

import app.util.AppDatabase;
import app.util.Logger;

import f2.l_2;

import S1.r_2;

import java.util.List;

final class FetchAttributesCallback extends l_2 implements e2.l_2 {

    final AppDatabase database;
    public final void onAttributesFetched(final Object o) {
        final String data = (String) o;
        final Logger logger = Logger.INSTANCE;
        if (logger.isNonEmpty(data)) {
            logger.logDebug("eee fetchAttributesFromServer data: " + data);

            List items = null;
            if (data != null) {
                items = m2.g_2.T(data, new String[]{"/"}, false, 0, 6, null);

            }

            if (items != null) {
                for (final String item : (Iterable<String>) items) {
                    logger.logDebug("rrr do item: " + item);

                    final List<String> pair = m2.g_2.T(item, new String[]{"-"}, false, 0, 6, null);
                    if (pair.size() == 2) {
                        final long parseLongOrZero = logger.parseLongOrZero(pair.get(0));
                        final int parseIntOrZero = logger.parseIntOrZero(pair.get(1));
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
    public Object g(final Object o) {
        onAttributesFetched(o);
        return r_2.a;
    }

    FetchAttributesCallback(final AppDatabase database) {
        super(1);
        this.database = database;
    }
}
