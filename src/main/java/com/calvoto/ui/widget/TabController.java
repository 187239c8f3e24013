/*
 * Builds a five-button bottom menu from the online_menubar layout. Each button's icon and
 * background drawables sit in parallel arrays indexed 0 to 4: jingxuan, cate, rank, favor, search.
 * dispatchTabClick turns a button's view id into a Section for the registered SectionListener.
 * setSelectedTab maps a Section back to an id and calls updateTabState, which swaps that slot's
 * icon for its selected variant; setSelectedTab then records selectedTabId.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import renmelio.calvoto.R;

public class TabController extends LinearLayout {
    private LinearLayout bottomMenu;
    private ImageButton[] tabButtons;
    /**
     * Every drawable array is fixed at five slots and uses the button index. Adding a tab means
     * growing each array and both id tables.
     */
    private Drawable[] normalIcons = new Drawable[5];
    private Drawable[] normalBackgrounds = new Drawable[5];
    private Drawable[] currentIcons = new Drawable[5];
    private Drawable[] currentBackgrounds = new Drawable[5];
    private Drawable[] selectedIcons = new Drawable[5];
    /**
     * Only the length of tabStates is read; it bounds the redraw loops in updateTabState.
     */
    private int[] tabStates = new int[5];
    private int[] tabPadding = new int[5];
    private Context context;
    private SectionListener listener;
    /**
     * View id of the highlighted tab, or -1 when there is none. Only setSelectedTab sets it, after
     * updateTabState reports a change.
     */
    int selectedTabId = -1;
    private Drawable iconBackground = null;
    private int[] tabBackgroundIds = {
            R.drawable.menubar_normal_shap, R.drawable.menubar_normal_shap,
            R.drawable.menubar_normal_shap, R.drawable.menubar_normal_shap,
            R.drawable.menubar_normal_shap
    };
    private int[] tabIconIds = {
            R.drawable.tabbar_jingxuan, R.drawable.tabbar_cate,
            R.drawable.tabbar_top, R.drawable.tabbar_fov,
            R.drawable.tabbar_search
    };

    public TabController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.online_menubar, this);
        // The length comes from tabIconIds. The slots are filled by index, not in layout order.
        tabButtons = new ImageButton[tabIconIds.length];
        tabButtons[1] = (ImageButton) findViewById(R.id.menubar_cate);
        tabButtons[0] = (ImageButton) findViewById(R.id.menubar_jingxuan);
        tabButtons[2] = (ImageButton) findViewById(R.id.menubar_rank);
        tabButtons[3] = (ImageButton) findViewById(R.id.menubar_favor);
        tabButtons[4] = (ImageButton) findViewById(R.id.menubar_search);

        normalIcons[0] = getResources().getDrawable(tabIconIds[0]);
        normalIcons[1] = getResources().getDrawable(tabIconIds[1]);
        normalIcons[2] = getResources().getDrawable(tabIconIds[2]);
        normalIcons[3] = getResources().getDrawable(tabIconIds[3]);
        normalIcons[4] = getResources().getDrawable(tabIconIds[4]);

        normalBackgrounds[0] = getResources().getDrawable(tabBackgroundIds[0]);
        normalBackgrounds[1] = getResources().getDrawable(tabBackgroundIds[1]);
        normalBackgrounds[2] = getResources().getDrawable(tabBackgroundIds[2]);
        normalBackgrounds[3] = getResources().getDrawable(tabBackgroundIds[3]);
        normalBackgrounds[4] = getResources().getDrawable(tabBackgroundIds[4]);

        selectedIcons[0] = getResources().getDrawable(R.drawable.tabbar_jingxuan_f);
        selectedIcons[1] = getResources().getDrawable(R.drawable.tabbar_cate_f);
        selectedIcons[2] = getResources().getDrawable(R.drawable.tabbar_top_f);
        selectedIcons[3] = getResources().getDrawable(R.drawable.tabbar_fov_f);
        selectedIcons[4] = getResources().getDrawable(R.drawable.tabbar_search_f);

        this.iconBackground = getResources().getDrawable(R.drawable.icon_bg);

        for (int i = 0; i < tabButtons.length; i++) {
            // Each button gets two separate TabClickListener objects, both built with this
            // controller: one for touch and one for click.
            tabButtons[i].setOnTouchListener(new TabClickListener(this));
            tabButtons[i].setOnClickListener(new TabClickListener(this));
            tabButtons[i].setImageDrawable(normalIcons[i]);
            tabButtons[i].setBackgroundDrawable(normalBackgrounds[i]);
        }
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu_linearlayout);
        // getInteger reads the padding attributes as plain numbers, which are used as raw pixels
        // with no density scaling.
        TypedArray bottomMenuAtt = context.obtainStyledAttributes(attrs,
                R.styleable.TabController);
        int iconPadding = bottomMenuAtt.getInteger(R.styleable.TabController_iconPadding, 0);
        int iconHPadding = bottomMenuAtt.getInteger(R.styleable.TabController_iconPaddingH, 0);
        int bottomMenuLeftPadding = bottomMenuAtt.getInteger(R.styleable.TabController_menuLeftPadding, 0);
        int bottomMenuRightPadding = bottomMenuAtt.getInteger(R.styleable.TabController_menuRightPadding, 0);
        bottomMenu.setPadding(0, bottomMenuLeftPadding, 0, bottomMenuRightPadding);
        // Only the two outermost buttons get horizontal padding, on their outer side; both also
        // get iconPadding on top.
        tabButtons[0].setPadding(iconHPadding, iconPadding, 0, 0);
        tabButtons[4].setPadding(0, iconPadding, iconHPadding, 0);
        bottomMenuAtt.recycle();
    }

    /**
     * Copies references for src.length slots, so shap must be at least as long. The drawables
     * themselves are shared, not duplicated.
     */
    private static void copyDrawables(Drawable[] src, Drawable[] shap) {
        for (int i = 0; i < src.length; i++)
            shap[i] = src[i];
    }

    /**
     * Ids outside the five cases do nothing, as does any call made while no listener is set.
     */
    public final void dispatchTabClick(int eventId) {
        switch (eventId) {
            case R.id.menubar_jingxuan:
                if (listener != null)
                    listener.onSectionSelected(Section.COLLECTIONS);
                break;
            case R.id.menubar_cate:
                if (listener != null)
                    listener.onSectionSelected(Section.CATEGORY);
                break;
            case R.id.menubar_rank:
                if (listener != null)
                    listener.onSectionSelected(Section.TOP);
                break;
            case R.id.menubar_favor:
                if (listener != null)
                    listener.onSectionSelected(Section.FAVORITE);
                break;
            case R.id.menubar_search:
                if (listener != null)
                    listener.onSectionSelected(Section.SEARCH);
                break;
        }
    }

    public final void setSelectedTab(Section section) {
        // A null or unmatched section leaves -1. Passed to updateTabState, that resets every icon
        // to normal, unless nothing is selected yet.
        int selectedId = -1;
        if (section == Section.CATEGORY)
            selectedId = R.id.menubar_cate;
        else if (section == Section.FAVORITE)
            selectedId = R.id.menubar_favor;
        else if (section == Section.TOP)
            selectedId = R.id.menubar_rank;
        else if (section == Section.COLLECTIONS)
            selectedId = R.id.menubar_jingxuan;
        else if (section == Section.SEARCH)
            selectedId = R.id.menubar_search;
        // Example: with cate selected, setSelectedTab(TOP) highlights slot 2 and stores the rank
        // id. A repeat call returns false and redraws nothing.
        boolean changed = updateTabState(TabEvent.CLICK, selectedId);
        if (changed)
            selectedTabId = selectedId;
    }

    public final void setListener(SectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns whether tabId differs from selectedTabId but never stores it. A caller that wants
     * the state kept must assign selectedTabId, as setSelectedTab does.
     */
    public final boolean updateTabState(TabEvent event, int tabId) {
        boolean changed = false;
        if (tabId == selectedTabId) {
            changed = false;
        } else {
            changed = true;
            // CLICK restarts from the normal icons and backgrounds, then swaps in the selected
            // icon for the matching slot. An unknown id leaves every icon normal.
            if (event == TabEvent.CLICK) {
                copyDrawables(normalIcons, currentIcons);
                copyDrawables(normalBackgrounds, currentBackgrounds);
                switch (tabId) {
                    default:
                        break;

                    case R.id.menubar_jingxuan:
                        currentIcons[0] = selectedIcons[0];
                        break;

                    case R.id.menubar_cate:
                        currentIcons[1] = selectedIcons[1];
                        break;

                    case R.id.menubar_rank:
                        currentIcons[2] = selectedIcons[2];
                        break;

                    case R.id.menubar_favor:
                        currentIcons[3] = selectedIcons[3];
                        break;

                    case R.id.menubar_search:
                        currentIcons[4] = selectedIcons[4];
                        break;
                }
                for (int i = 0; i < tabStates.length; i++) {
                    tabButtons[i].setBackgroundDrawable(currentBackgrounds[i]);
                    tabButtons[i].setImageDrawable(currentIcons[i]);
                }

            } else if (event == TabEvent.TOUCH) {
                // TOUCH resets only the backgrounds and leaves the icons as they are.
                copyDrawables(normalBackgrounds, currentBackgrounds);
                for (int i = 0; i < tabStates.length; i++)
                    tabButtons[i].setBackgroundDrawable(currentBackgrounds[i]);

            }
        }
        return changed;
    }
}
