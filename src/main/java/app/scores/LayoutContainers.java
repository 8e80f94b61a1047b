package app.scores;

import app.util.AppUtils;
import com.selnevik.quiz.R;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Класс для создания и хранения Views контейнеров для макета
 */
public final class LayoutContainers {
    /**
     * Builds the layer containers of the screen inside one ConstraintLayout. Each getter creates
     * its view once, caches it, adds it to the container once, and then calls bringAllToFront.
     * That way the stacking order stays the same no matter which order the getters are called in.
     */
    private final Activity activity;
    private final ConstraintLayout container;

    // Значения различных полей для отступов, которые зависят от DPI
    private final float density;
    private final int paddingSmall, paddingMedium, paddingLarge;

    private View dividerView;
    private RelativeLayout overlayLayout;
    private RelativeLayout headerLayout, bodyLayout, footerLayout;
    private RelativeLayout frameLayout, sidebarLayout, contentLayout;
    private LinearLayout listLayout, scrollLayout;
    private View touchHolder;
    private RelativeLayout helpHolder, particleHolder;

    // Конструктор для инициализации объекта с активностью и контейнером
    public LayoutContainers(Activity act, ConstraintLayout contentLayout) {
        this.activity = act;
        this.container = contentLayout;

        // Pixel values are computed once for 5, 10 and 20 dp. At density 2.0 these are 10, 20 and
        // 40 px.
        density = AppUtils.INSTANCE.getDensity(activity);
        paddingSmall = AppUtils.INSTANCE.dpToPx(density, 5);    // 5dp в пикселях
        paddingMedium = AppUtils.INSTANCE.dpToPx(density, 10);  // 10dp в пикселях
        paddingLarge = AppUtils.INSTANCE.dpToPx(density, 20);   // 20dp в пикселях
    }

    // Геттер для dividerView с отложенной инициализацией
    public View getDividerView() {
        if (dividerView != null) return dividerView;

        View view = new View(activity);

        // Создание параметров макета для View
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // Covers the whole parent except a 5 dp strip at the bottom.
        params.bottomMargin = paddingSmall;
        view.setLayoutParams(params);
        view.setBackgroundResource(R.color.layout_background);
        view.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        dividerView = view;
        // addView appends the new view as the last child, drawn on top of everything. The
        // bringAllToFront call that follows moves it back into its slot in the fixed order.
        if (container != null) container.addView(dividerView);

        // Восстановление порядка наложения элементов
        bringAllToFront();

        return dividerView;
    }

    // Геттер для overlayLayout
    public RelativeLayout getOverlayLayout() {
        if (overlayLayout != null) return overlayLayout;

        RelativeLayout layout = new RelativeLayout(activity);

        // Создание параметров макета для overlayLayout
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layout.setLayoutParams(layoutParams);
        // Starts GONE like most containers here. The header, footer and frame are left visible as
        // soon as they are added.
        layout.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        overlayLayout = layout;
        if (container != null) container.addView(overlayLayout);

        // Восстановление порядка наложения элементов
        bringAllToFront();

        // Возвращение созданного и настроенного RelativeLayout
        return overlayLayout;
    }

    // Геттер для sidebarLayout
    public RelativeLayout getSidebarLayout() {
        if (sidebarLayout != null) return sidebarLayout;

        RelativeLayout layout = new RelativeLayout(activity);

        // Создание параметров макета для sidebarLayout
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layout.setLayoutParams(layoutParams);
        layout.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        sidebarLayout = layout;
        if (container != null) container.addView(sidebarLayout);

        // Восстановление порядка наложения элементов
        bringAllToFront();

        // Возвращение созданного и настроенного RelativeLayout
        return sidebarLayout;
    }

    // Геттер для contentLayout
    public RelativeLayout getContentLayout() {
        if (contentLayout != null) return contentLayout;

        RelativeLayout layout = new RelativeLayout(activity);

        // Создание параметров макета для contentLayout
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layout.setLayoutParams(layoutParams);
        layout.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        contentLayout = layout;
        if (container != null) container.addView(contentLayout);

        // Восстановление порядка наложения элементов
        bringAllToFront();

        // Возвращение созданного и настроенного RelativeLayout
        return contentLayout;
    }

    // Геттер для списка LinearLayout
    public LinearLayout getListLayout() {
        if (listLayout != null) return listLayout;

        LinearLayout layout = new LinearLayout(activity);

        // Создание параметров макета для listLayout
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // The view wraps its content and is centered against all four parent edges. The unequal
        // margins, 10 dp top and 20 dp bottom, shift its vertical center up by half their
        // difference, 5 dp.
        layoutParams.topMargin = paddingMedium;
        layoutParams.bottomMargin = paddingLarge;
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(R.color.layout_background);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        listLayout = layout;
        if (container != null) container.addView(listLayout);

        // Восстановление порядка наложения элементов
        bringAllToFront();

        // Возвращение созданного и настроенного LinearLayout
        return listLayout;
    }

    // Геттер для LinearLayout scrollLayout
    public LinearLayout getScrollLayout() {
        if (scrollLayout != null) return scrollLayout;

        LinearLayout layout = new LinearLayout(activity);

        // Создание параметров макета для scrollLayout
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // Inset 20 dp from every edge, which is 40 px per side at density 2.0.
        layoutParams.topMargin = layoutParams.leftMargin = layoutParams.rightMargin
                = layoutParams.bottomMargin = paddingLarge;
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(R.color.layout_background);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        scrollLayout = layout;
        if (container != null) container.addView(scrollLayout);

        // Восстановление порядка наложения элементов
        bringAllToFront();

        // Возвращение созданного и настроенного LinearLayout
        return scrollLayout;
    }

    // Геттер для footerLayout с отложенной инициализацией
    public RelativeLayout getFooterLayout() {
        if (footerLayout != null) return footerLayout;

        // Инициализация RelativeLayout для footerLayout
        RelativeLayout layout = new RelativeLayout(activity);

        // Создание параметров макета для footerLayout
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // Unlike most containers here, the footer is not set GONE and shows as soon as it is
        // attached.
        layout.setLayoutParams(layoutParams);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        footerLayout = layout;
        if (container != null) container.addView(footerLayout);

        // Восстановление порядка наложения элементов
        bringAllToFront();

        // Возвращение созданного и настроенного RelativeLayout
        return footerLayout;
    }

    // Геттер для headerLayout
    public RelativeLayout getHeaderLayout() {
        if (headerLayout != null) return headerLayout;

        // Инициализация RelativeLayout для headerLayout
        RelativeLayout layout = new RelativeLayout(activity);

        // Создание параметров макета для headerLayout
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // The header is not set GONE either, so it is visible once attached.
        layout.setLayoutParams(layoutParams);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        headerLayout = layout;
        if (container != null) container.addView(headerLayout);

        // Восстановление порядка наложения элементов
        bringAllToFront();

        // Возвращение созданного и настроенного RelativeLayout
        return headerLayout;
    }

    // Геттер для bodyLayout
    public RelativeLayout getBodyLayout() {
        if (bodyLayout != null) return bodyLayout;

        // Инициализация RelativeLayout для bodyLayout
        RelativeLayout layout = new RelativeLayout(activity);

        // Создание параметров макета для bodyLayout
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layout.setLayoutParams(layoutParams);

        // Установка фонового ресурса для bodyLayout
        layout.setBackgroundResource(R.color.layout_background);
        layout.setVisibility(View.GONE);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        bodyLayout = layout;
        if (container != null) container.addView(bodyLayout);

        // Восстановление порядка наложения элементов
        bringAllToFront();

        // Возвращение созданного и настроенного RelativeLayout
        return bodyLayout;
    }

    // Геттер для frameLayout с отложенной инициализацией
    public RelativeLayout getFrameLayout() {
        if (frameLayout != null) return frameLayout;

        // Инициализация RelativeLayout для frameLayout
        RelativeLayout layout = new RelativeLayout(activity);

        // Создание параметров макета для frameLayout
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Hangs below a view with the id space that is expected to be a child of the same
        // container. From there it fills down to the bottom of the parent.
        layoutParams.topToBottom = R.id.space;  // привязка под элементом space
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layout.setLayoutParams(layoutParams);

        // Сохранение ссылки на объект и добавление его в родительский контейнер
        frameLayout = layout;
        if (container != null) container.addView(frameLayout);

        // Восстановление порядка наложения элементов
        bringAllToFront();

        // Возвращение созданного и настроенного RelativeLayout
        return frameLayout;
    }

    // Прозрачный слой поверх игры, который принимает касания (для перехвата касаний)
    public View getTouchHolder() {
        if (touchHolder != null) return touchHolder;

        View view = new View(activity);
        view.setLayoutParams(fullSizeParams());

        touchHolder = view;
        if (container != null) container.addView(touchHolder);
        bringAllToFront();
        return touchHolder;
    }

    // Контейнер для панели помощи; остаётся видимым, панель сама скрывается и показывается
    // It goes under bannerView, so the side menu, the mode menu and the category panel show over it,
    // and ends above the answer bar, whose help button closes the panel again.
    public RelativeLayout getHelpHolder() {
        if (helpHolder != null) return helpHolder;

        RelativeLayout layout = new RelativeLayout(activity);
        ConstraintLayout.LayoutParams layoutParams = fullSizeParams();
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.bottomToTop = R.id.rlAnswerBar;
        layout.setLayoutParams(layoutParams);

        helpHolder = layout;
        if (container != null) container.addView(helpHolder, container.indexOfChild(container.findViewById(R.id.bannerView)));
        bringAllToFront();
        return helpHolder;
    }

    // Контейнер для частиц; скрыт, пока частицы не показаны
    public RelativeLayout getParticleHolder() {
        if (particleHolder != null) return particleHolder;

        RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(fullSizeParams());
        layout.setVisibility(View.GONE);

        particleHolder = layout;
        if (container != null) container.addView(particleHolder);
        bringAllToFront();
        return particleHolder;
    }

    // Параметры, растягивающие слой на весь контейнер
    private ConstraintLayout.LayoutParams fullSizeParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        return layoutParams;
    }

    // Метод для переноса frameLayout на передний план
    public void bringToFront() {
        // Raises only frameLayout above every other child, including scrollLayout. The next
        // bringAllToFront call restores the fixed order.
        if (frameLayout != null) frameLayout.bringToFront();
    }

    // Метод для переноса всех элементов на передний план
    public void bringAllToFront() {
        // Each bringToFront moves the view to the end of the child list, which is drawn last, so
        // the order of these calls sets the stacking. footerLayout ends lowest of this group and
        // scrollLayout highest. The null checks keep that order for whichever containers exist so
        // far. Container children not built by this class end up below every container that
        // exists.
        // The help holder is not raised: it stays under bannerView, where getHelpHolder put it.
        if (footerLayout != null) footerLayout.bringToFront();
        if (dividerView != null) dividerView.bringToFront();
        if (listLayout != null) listLayout.bringToFront();
        if (frameLayout != null) frameLayout.bringToFront();

        if (bodyLayout != null) bodyLayout.bringToFront();
        if (headerLayout != null) headerLayout.bringToFront();

        if (contentLayout != null) contentLayout.bringToFront();
        if (sidebarLayout != null) sidebarLayout.bringToFront();
        if (overlayLayout != null) overlayLayout.bringToFront();
        if (touchHolder != null) touchHolder.bringToFront();
        if (particleHolder != null) particleHolder.bringToFront();

        if (scrollLayout != null) scrollLayout.bringToFront();
    }
}
