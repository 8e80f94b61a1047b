package app.scores;

import app.util.AppUtils;
import com.selnevik.quiz.R;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

/**
 * Класс для создания и хранения View счётчика
 */
@SuppressWarnings("ClassCanBeRecord")
public final class CounterViews {
    /**
     * Builds three number views around a centered anchor. The bottom number is centered in the
     * parent, the middle number sits below it, and the top number sits above it. Each getter
     * creates its view once, caches it, and adds it to the container once.
     */
    private final Activity activity;
    private final ConstraintLayout container;

    // Значения различных полей для отступов, которые зависят от DPI
    private final float density;
    private final int marginLarge, spacingXLarge;
    private final int spacingSmall, spacingMedium;

    private int topNumberId;
    private int middleNumberId;
    private int bottomNumberId;

    private TextView topNumberView, middleNumberView, bottomNumberView;

    // Конструктор для инициализации объекта с активностью и контейнером
    public CounterViews(Activity act, ConstraintLayout container) {
        this.activity = act;
        this.container = container;

        // Pixel sizes are computed once from density. For example, spacingSmall, 5 dp, is 10 px at
        // density 2.0.
        this.density =AppUtils.INSTANCE. getDensity(activity);
        marginLarge = AppUtils.INSTANCE.dpToPx(density, 20);
        spacingXLarge = AppUtils.INSTANCE.dpToPx(density, 35);
        spacingMedium = AppUtils.INSTANCE.dpToPx(density, 10);
        spacingSmall = AppUtils.INSTANCE.dpToPx(density, 5);
    }

    // Геттер для верхней цифры TextView с отложенной инициализацией
    public TextView getTopNumberView() {
        if (topNumberView != null) return topNumberView;

        // Инициализация обязательных элементов
        if (middleNumberView == null) getMiddleNumberView();

        // Инициализация TextView для верхнего числа
        TextView view = new TextView(activity);

        // Установка параметров макета для верхнего TextView
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
            0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        // getMiddleNumberView above also builds the bottom view, so bottomNumberId already holds a
        // generated id here. This constraint places the view above the bottom number.
        params.bottomToTop = bottomNumberId;    // привязка к главной цифре
        params.bottomMargin = spacingSmall;
        view.setLayoutParams(params);
        view.setId(topNumberId = View.generateViewId());

        // Настройка отображения TextView
        view.setGravity(Gravity.CENTER);
        view.setPadding(spacingMedium, spacingMedium, spacingMedium, spacingMedium);
        view.setText("1");
        view.setTextColor(ContextCompat.getColor(activity, R.color.highlighted_component));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);   // размер шрифта
        view.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        topNumberView = view;
        if (container != null) container.addView(topNumberView);

        return topNumberView;
    }

    // Геттер для средней цифры TextView с отложенной инициализацией
    public TextView getMiddleNumberView() {
        if (middleNumberView != null) return middleNumberView;

        // Инициализация обязательных элементов
        if (bottomNumberView == null) getBottomNumberView();

        // Инициализация TextView для среднего числа
        TextView view = new TextView(activity);

        // Установка параметров макета для среднего TextView
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        // This needs bottomNumberId set by the call above. Before getBottomNumberView runs the
        // field is 0, which generateViewId never returns.
        params.topToBottom = bottomNumberId;    // привязка к главной цифре
        params.topMargin = spacingSmall;
        view.setLayoutParams(params);
        view.setId(middleNumberId = View.generateViewId());

        // Настройка отображения TextView
        view.setGravity(Gravity.CENTER);
        view.setPadding(spacingMedium, spacingMedium, spacingMedium, spacingMedium);
        view.setText("1");
        view.setTextColor(ContextCompat.getColor(activity, R.color.highlighted_component));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);   // размер шрифта
        view.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        middleNumberView = view;
        if (container != null) container.addView(middleNumberView);

        return middleNumberView;
    }

    // Геттер для основной цифры TextView с отложенной инициализацией
    public TextView getBottomNumberView() {
        if (bottomNumberView != null) return bottomNumberView;

        // Инициализация TextView для главного числа в центре
        TextView view = new TextView(activity);

        // Установка параметров макета для основного TextView
        ConstraintLayout.LayoutParams params2;
        params2 = new ConstraintLayout.LayoutParams(
                0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 with start and end bound to the parent makes the view span the container. The
        // top and bottom constraints center it vertically, and the 5 dp bottom margin lifts it by
        // half of that.
        params2.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params2.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;   // центральная вертикальная позиция
        params2.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params2.bottomMargin = spacingSmall;
        view.setLayoutParams(params2);
        // The id is stored at assignment because the middle and top views read it for their
        // constraints.
        view.setId(bottomNumberId = View.generateViewId());

        // Настройка отображения TextView
        view.setGravity(Gravity.CENTER);
        view.setPadding(spacingMedium, spacingMedium, spacingMedium, spacingMedium);
        view.setText("1");
        view.setTextColor(ContextCompat.getColor(activity, R.color.highlighted_component));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);  // больший размер шрифта
        view.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        bottomNumberView = view;
        // With a null container the view is built and cached but not attached.
        if (container != null) container.addView(bottomNumberView);

        return bottomNumberView;
    }
}
