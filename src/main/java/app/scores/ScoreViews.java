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
 * Класс для создания и хранения TextView с числами и надписью
 */
@SuppressWarnings("ClassCanBeRecord")
public final class ScoreViews {
    private final Activity activity;
    private final ConstraintLayout container;

    // Значения различных полей для отступов, которые зависят от DPI
    private final float density;
    private final int spacingSmall, spacingMedium, spacingLarge;

    private int mediumNumberId;
    private int smallNumberId;
    private int largeNumberId;

    private TextView titleView;
    private TextView largeNumberView;
    private TextView mediumNumberView;
    private TextView smallNumberView;

    // Конструктор для инициализации объекта с активностью и контейнером
    public ScoreViews(Activity act, ConstraintLayout container) {
        this.activity = act;
        this.container = container;

        // Pixel sizes are computed once from the activity's density and reused by every view built
        // later. For example, at density 2.0 the 15 dp spacing is 30 px.
        density = AppUtils.INSTANCE.getDensity(activity);
        spacingLarge = AppUtils.INSTANCE.dpToPx(density, 15);   // 15dp в пикселях
        spacingMedium = AppUtils.INSTANCE.dpToPx(density, 10);  // 10dp в пикселях
        spacingSmall = AppUtils.INSTANCE.dpToPx(density, 5);    // 5dp в пикселях
    }

    // Геттер для заголовочного TextView с отложенной инициализацией
    public TextView getTitleView() {
        if (titleView != null) return titleView;

        // Инициализация обязательных элементов
        if (mediumNumberView == null) {
            getLargeNumberView();
            getMediumNumberView();
        }

        // Инициализация TextView для заголовка
        TextView view = new TextView(activity);

        // Установка параметров макета для заголовочного TextView
        ConstraintLayout.LayoutParams params;
        params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        // This is read at build time, so mediumNumberId must already hold an id from
        // View.generateViewId. That method never returns 0, the field's value before the medium
        // view exists.
        params.topToBottom = mediumNumberId;    // привязка к TextView для числа
        params.topMargin = spacingLarge;    // отступ сверху
        view.setLayoutParams(params);

        // Настройка отображения TextView
        view.setGravity(Gravity.CENTER);
        view.setText(activity.getString(R.string.text_plus));
        view.setTextColor(ContextCompat.getColor(activity, R.color.additional_component));
        view.setBackgroundResource(R.color.text_badge);
        view.setPadding(spacingLarge, spacingSmall, spacingLarge, spacingSmall);    // внутренние отступы
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        // Every view here starts GONE, and the caller has to make it visible.
        view.setVisibility(View.GONE);  // изначально скрыт

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        titleView = view;
        // With a null container the view is still built and cached but never attached, so the
        // caller has to add it.
        if (container != null) container.addView(titleView);

        return titleView;
    }

    // Геттер для большого числа TextView с отложенной инициализацией
    public TextView getLargeNumberView() {
        if (largeNumberView != null) return largeNumberView;

        // Инициализация TextView для большого числа
        TextView view = new TextView(activity);

        // Установка параметров макета для большого числа TextView
        ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(
                0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 with both start and end bound to the parent stretches the view across the full
        // container width.
        params1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params1.bottomMargin = spacingSmall;
        view.setLayoutParams(params1);
        // The id is stored in largeNumberId as it is assigned, because the medium and small views
        // constrain to it.
        view.setId(largeNumberId = View.generateViewId());

        // Настройка отображения TextView
        view.setGravity(Gravity.CENTER);
        view.setPadding(spacingMedium, spacingMedium, spacingMedium, spacingMedium);
        view.setText("1");
        view.setTextColor(ContextCompat.getColor(activity,  R.color.highlighted_component));
        // Sizes are in DIP units, so the text ignores the user's font scale setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        view.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        largeNumberView = view;
        if (container != null) container.addView(largeNumberView);

        return largeNumberView;
    }

    // Геттер для средней цифры TextView с отложенной инициализацией
    public TextView getMediumNumberView() {
        if (mediumNumberView != null) return mediumNumberView;

        // Инициализация обязательных элементов
        if (largeNumberView == null) getLargeNumberView();

        // Инициализация TextView для среднего числа
        TextView view = new TextView(activity);

        // Установка параметров макета для среднего TextView
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        // getLargeNumberView has already run above, so largeNumberId is set before it is read
        // here.
        params.topToBottom = largeNumberId;     // привязка к TextView для большого числа
        params.topMargin = spacingSmall;
        view.setLayoutParams(params);
        view.setId(mediumNumberId = View.generateViewId());

        // Настройка отображения TextView
        view.setGravity(Gravity.CENTER);
        view.setPadding(spacingMedium, spacingMedium, spacingMedium, spacingMedium);
        view.setText("1");
        view.setTextColor(ContextCompat.getColor(activity,  R.color.highlighted_component));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        view.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        mediumNumberView = view;
        if (container != null) container.addView(mediumNumberView);

        return mediumNumberView;
    }

    // Геттер для маленькой цифры TextView с отложенной инициализацией
    public TextView getSmallNumberView() {
        if (smallNumberView != null) return smallNumberView;

        // Инициализация обязательных элементов
        if (mediumNumberView == null) getMediumNumberView();

        // Инициализация TextView для маленькой цифры
        TextView view = new TextView(activity);

        // Установка параметров макета для маленькой цифры TextView
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        // Creating the medium view also creates the large one, so largeNumberId is already set
        // here. This view sits above the large number.
        params.bottomToTop = largeNumberId;     // привязка к TextView для большого числа
        params.bottomMargin = spacingSmall;
        view.setLayoutParams(params);
        view.setId(smallNumberId = View.generateViewId());

        // Настройка отображения TextView
        view.setGravity(Gravity.CENTER);
        view.setPadding(spacingMedium, spacingMedium, spacingMedium, spacingMedium);
        view.setText("1");
        view.setTextColor(ContextCompat.getColor(activity,  R.color.highlighted_component));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        view.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        smallNumberView = view;
        if (container != null) container.addView(smallNumberView);

        return smallNumberView;
    }
}
