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
 * Класс для создания и хранения TextView с числами и подписью
 */
@SuppressWarnings("ClassCanBeRecord")
public final class ButtonViews {
    /**
     * Builds a large number, a label and a small number stacked vertically in the container. The
     * large number is centered in the parent, the label sits below it, and the small number sits
     * below the label. Each view is created once, cached, and added to the container once.
     */
    private final Activity activity;
    private final ConstraintLayout container;

    // Значения различных полей для отступов, которые зависят от DPI
    private final float density;
    private final int marginSmall;
    private final int marginLarge;
    private final int iconSize;

    private int largeNumberId;
    private int labelId;

    private TextView largeNumberView;
    private TextView smallNumberView;
    private TextView labelView;

    // Конструктор для инициализации объекта с активностью и контейнером
    public ButtonViews(Activity act, ConstraintLayout contentLayout) {
        this.activity = act;
        this.container = contentLayout;

        // Pixel sizes are computed once from density. At density 2.0 the 50 dp iconSize is 100 px.
        density = AppUtils.INSTANCE.getDensity(activity);
        marginLarge = AppUtils.INSTANCE.dpToPx(density, 20);
        marginSmall = AppUtils.INSTANCE.dpToPx(density, 10);
        iconSize = AppUtils.INSTANCE.dpToPx(density, 50);
    }

    // Геттер для большой цифры TextView с отложенной инициализацией
    public TextView getLargeNumberView() {
        if (largeNumberView != null) return largeNumberView;

        // Настройка TextView для большой цифры
        TextView view = new TextView(activity);

        // Установка параметров макета для отображения
        ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params1.topMargin = marginSmall;
        params1.leftMargin = params1.rightMargin = marginLarge;
        view.setLayoutParams(params1);
        view.setId(largeNumberId = View.generateViewId());

        // Настройка отображения TextView
        view.setBackgroundResource(R.color.text_label);
        view.setGravity(Gravity.CENTER);
        // iconSize is applied as padding on all four sides, so the box is two iconSize wider and
        // taller than its text. At density 2.0 that adds 200 px to each dimension.
        view.setPadding(iconSize, iconSize, iconSize, iconSize);
        view.setText("1");
        view.setTextColor(ContextCompat.getColor(
                activity,  R.color.highlighted_component));
        // Text sizes here are in SP and follow the user's font scale, unlike the DIP sizes used by
        // the other number views in this package.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        view.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        largeNumberView = view;
        // If the container is null, the view is cached but not attached, and the caller must add
        // it.
        if (container != null) container.addView(largeNumberView);

        return largeNumberView;
    }

    // Геттер для маленькой цифры TextView с отложенной инициализацией
    public TextView getSmallNumberView() {
        if (smallNumberView != null) return smallNumberView;

        // Инициализация обязательных элементов
        if (labelView == null) getLabelView();
        if (largeNumberView == null) getLargeNumberView();

        // Настройка TextView для маленькой цифры
        TextView view = new TextView(activity);

        // Установка параметров макета для отображения
        ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // labelId is read here, so the label is built first above. Building the label also builds
        // the large number it hangs from.
        params1.topToBottom = labelId;
        params1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params1.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        view.setLayoutParams(params1);

        // Настройка отображения TextView
        view.setBackgroundResource(R.color.text_label);
        view.setGravity(Gravity.CENTER);
        view.setPadding(marginSmall, marginSmall, marginSmall, marginSmall);
        view.setText("1");
        view.setTextColor(ContextCompat.getColor(
                activity,  R.color.highlighted_component));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        smallNumberView = view;
        if (container != null) container.addView(smallNumberView);

        return smallNumberView;
    }

    // Геттер для Title TextView с отложенной инициализацией
    public TextView getLabelView() {
        if (labelView != null) return labelView;

        // Инициализация обязательных элементов
        if (largeNumberView == null) getLargeNumberView();

        // Инициализация TextView для заголовка цифры
        TextView view = new TextView(activity);

        // Установка параметров макета для textView
        ConstraintLayout.LayoutParams params;
        params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // This needs largeNumberId to be set, which the call above guarantees. Before that the
        // field is 0, which generateViewId never returns.
        params.topToBottom = largeNumberId;    // привязка к Цифре
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topMargin = params.leftMargin = params.rightMargin = params.bottomMargin = marginSmall;
        view.setLayoutParams(params);
        view.setId(labelId = View.generateViewId());

        // Настройка отображения TextView
        view.setBackgroundResource(R.color.text_label);
        view.setGravity(Gravity.CENTER);
        view.setPadding(marginSmall, marginSmall, marginSmall, marginSmall);    // внутренние отступы
        view.setText(activity.getString(R.string.text_button));
        view.setTextColor(ContextCompat.getColor(activity, R.color.highlighted_component));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        labelView = view;
        if (container != null) container.addView(labelView);

        return labelView;
    }
}
