/*
 * Drives a tab screen with three parts: a header showing the yen balance and conversion date from
 * stored holdings, two stacked cards (the own card and the debit card) that swap places through an
 * animation chain, and two menu grids. One grid holds three fixed shortcuts; the other is a
 * draggable recent-menu grid whose first three slots are pinned. Refreshes go through
 * startBatchCommActivity with lists of function numbers. Their results come back in
 * onActivityResult, where extras keyed by those numbers lead to error dialogs, balance updates or
 * debit-card updates. The debit card's look and usability come from the ContactRecord cached in
 * AppState, and which card is in front is stored as "card_state" in MpCardStatus. onViewCreated
 * runs its setup in a fixed order, and EventBus events and onResume refresh the screen only while
 * this fragment is the visible ViewPager page.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.BaseActivity;
import jp.co.norrevia.jibunmain.Br0100;
import jp.co.norrevia.jibunmain.CommActivity;
import jp.co.norrevia.jibunmain.Mp0300;
import jp.co.norrevia.jibunmain.Mp0500;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.AccountEntry;
import jp.co.norrevia.jibunmain.model.ContactRecord;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.prefs.MpCardStatus;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.UniformSpacingDecoration;
import jp.co.norrevia.jibunmain.view.card.DebitCardView;
import jp.co.norrevia.jibunmain.view.card.MyCardView;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;
import jp.co.norrevia.jibunmain.view.menu.BaseMenuItem;
import jp.co.norrevia.jibunmain.view.menu.MenuItems;
import jp.co.norrevia.jibunmain.view.menu.RunnableMenuItem;

/**
 * Implements Animator.AnimatorListener so it can listen to its own card-swap animators; only
 * onAnimationEnd does work, telling the chain's steps apart by comparing the finished animator
 * with the stored fields.
 */
public class Mp0100 extends BaseFragment implements Animator.AnimatorListener {
    @BindView(R.id.MP0100_HEADER_BALANCE)
    TextView mHeaderBalanceTextView;
    @BindView(R.id.MP0100_MENU_RECYCLER)
    RecyclerView mMenuGridView;
    @BindView(R.id.MP0100_SHORTCUT_MENU_RECYCLER)
    RecyclerView mShortCutMenuGridView;
    @BindView(R.id.MP0100_HEADER_YEN_CONVERSION_DATE)
    TextView mYenConversionDate;
    /**
     * Built in onViewCreated and passed to every menu item and to the own card; it hands out the
     * activity, the current menuConfig and this fragment.
     */
    private MenuHost menuHost;
    private TimelineRootActivity timelineActivity;
    MyCardView myCard;
    /**
     * Separates the first onResume after the view appears, or after onActivityResult resets it,
     * from later resumes; only later resumes reload data or start the action request.
     */
    private boolean resumedOnce = false;
    /**
     * The animators are kept only so onAnimationEnd can recognise which step ended; the two top
     * animators are stored as well, but their end events start nothing.
     */
    private ObjectAnimator collapseAnimator = null;
    private ObjectAnimator shrinkBottomAnimator = null;
    private ObjectAnimator swapBottomAnimator = null;
    private ObjectAnimator shrinkTopAnimator = null;
    private ObjectAnimator swapTopAnimator = null;
    /**
     * True while the animated swap chain runs, from beginSwapAnimation until the bottom swap-back
     * animator ends, so taps on the back card meanwhile are ignored.
     */
    private boolean animating = false;
    /**
     * Holds two entries once setupCardViews has run: index 0 is the card drawn in front and placed
     * 36dp lower, index 1 the card behind it. Each swap reverses the list so the indices keep this
     * meaning.
     */
    private List<LinearLayout> cardViews = new ArrayList<>();
    DebitCardView debitCard = null;
    /**
     * A tap on the back card starts a swap only while this is true; updateDebitCard sets it true
     * just for debit statuses 0 and 1.
     */
    private boolean debitAvailable = false;
    /**
     * Resting Y of the front slot (bottomCardY) and of the back slot (topCardY), captured at the
     * end of setupCardClicks; swaps move cards between these two values.
     */
    private float bottomCardY = 0.0f;
    private float topCardY = 0.0f;
    /**
     * Null until the first startAiafTransaction; menuHost returns the current value on each call,
     * and moveItem stores pin moves through it.
     */
    private MenuHistory menuConfig = null;

    /**
     * Looks up the stage for the given feature number; a missing stage counts as enabled, and only
     * the exact string "none" disables the feature.
     */
    private boolean isFeatureEnabled(int featureNumber) {
        DebugLog.logEnter();
        String currentStage = AppState.getLifecycleManager().getStage(featureNumber, 0);
        if (currentStage == null) {
            return true;
        }
        if (currentStage.equals("none")) {
            return false;
        }
        return true;
    }

    /**
     * Turns a raw balance string into header text. The NG marker maps to its NG message and the
     * init marker passes through unchanged. Any other value must parse as a long: zero is returned
     * as given, and non-zero is formatted with the DecimalFormat pattern from resources. A string
     * that is neither marker nor a number makes Long.valueOf throw NumberFormatException.
     */
    private String launchTransactionByType(String mkAmount) {
        DebugLog.logEnter();
        Context context = AppState.getAppContext();
        if (context.getString(R.string.MP0100_ACCOUNT_RATE_NG_VALUE).equals(mkAmount)) {
            return getString(R.string.MP0100_ACCOUNT_RATE_NG);
        }
        if (context.getString(R.string.MP0100_ACCOUNT_INIT).equals(mkAmount)) {
            return mkAmount;
        }
        long amount = Long.valueOf(mkAmount).longValue();
        return amount != 0 ? new DecimalFormat(getString(R.string.MP0100_BALANCE_FORMAT)).format(amount) : mkAmount;
    }

    /**
     * Maps the cached ContactRecord's title code to a debit-card look and decides which card stays
     * in front. With no record, disable=false only forces the own card to the front, while
     * disable=true leaves the order alone and shows the unavailable image.
     */
    private void updateDebitCard(boolean disable) {
        int status;
        ContactRecord contact = AppState.getListener();
        if (contact != null) {
            String errorCode = contact.getTitle();
            // Each case value is the String hashCode of the two-character code tested inside it;
            // for example "00" gives 48*31+48 = 1536. The equals check stops another string with
            // the same hash from matching, and any unmatched code gets status -1.
            switch (errorCode.hashCode()) {
                case 1536:
                    if (errorCode.equals("00")) {
                        status = 4;
                        break;
                    }
                    status = -1;
                    break;
                case 1567:
                    if (errorCode.equals("10")) {
                        status = 0;
                        break;
                    }
                    status = -1;
                    break;
                case 1598:
                    if (errorCode.equals("20")) {
                        status = 1;
                        break;
                    }
                    status = -1;
                    break;
                case 1629:
                    if (errorCode.equals("30")) {
                        status = 5;
                        break;
                    }
                    status = -1;
                    break;
                case 1630:
                    if (errorCode.equals("31")) {
                        status = 6;
                        break;
                    }
                    status = -1;
                    break;
                case 1631:
                    if (errorCode.equals("32")) {
                        status = 7;
                        break;
                    }
                    status = -1;
                    break;
                case 1660:
                    if (errorCode.equals("40")) {
                        status = 2;
                        break;
                    }
                    status = -1;
                    break;
                case 1661:
                    if (errorCode.equals("41")) {
                        status = 3;
                        break;
                    }
                    status = -1;
                    break;
                default:
                    status = -1;
                    break;
            }
            // Statuses 0 and 1 keep the record and make the debit card swappable; every other
            // status forces the own card in front. Statuses 4 to 7 and unknown codes also clear
            // the cached record, so the next loadData or showActionDialog asks for function 1867
            // again.
            switch (status) {
                case 0:
                case 1:
                    refreshTimeline();
                    this.debitAvailable = true;
                    this.debitCard.setDebitPlain(false);
                    this.debitCard.refreshCardDisplay();
                    this.debitCard.setCardImageResource(R.drawable.mp_debitcard);
                    return;
                case 2:
                case 3:
                    // Statuses 2 and 3 only break out of the switch and so reach the shared tail
                    // below, which shows the unavailable image but keeps the cached record.
                    swapCardOrder();
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    swapCardOrder();
                    this.debitAvailable = false;
                    this.debitCard.setDebitPlain(false);
                    this.debitCard.setCardImageResource(R.drawable.mp_debitcard_plain);
                    this.debitCard.setDebitPlain(true);
                    AppState.setListener((ContactRecord) null);
                    return;
                default:
                    swapCardOrder();
                    this.debitAvailable = false;
                    this.debitCard.setDebitPlain(false);
                    this.debitCard.setCardImageResource(R.drawable.mp_debitcard_unavailable);
                    AppState.setListener((ContactRecord) null);
                    return;
            }
        } else if (!disable) {
            swapCardOrder();
            return;
        }
        // Reached for statuses 2 and 3, and when there is no record and disable is true.
        this.debitAvailable = false;
        this.debitCard.setDebitPlain(false);
        this.debitCard.setCardImageResource(R.drawable.mp_debitcard_unavailable);
    }

    /**
     * Puts the own card in front if the debit card is there now, and does nothing otherwise. The
     * card behind takes the front slot's Y, the front card takes the back slot's Y, and the new
     * front card is raised in z-order, all at once with no animation.
     */
    private void swapCardOrder() {
        if (this.debitCard == this.cardViews.get(0)) {
            LinearLayout bottomCard = this.cardViews.get(1);
            LinearLayout topCard = this.cardViews.get(0);
            bottomCard.setY(this.bottomCardY);
            topCard.setY(this.topCardY);
            bottomCard.getParent().bringChildToFront(bottomCard);
            // Before API 19, bringChildToFront does not relayout and redraw by itself, so both are
            // requested explicitly.
            if (Build.VERSION.SDK_INT < 19) {
                bottomCard.requestLayout();
                bottomCard.invalidate();
            }
            // Reversing restores the rule that index 0 is the front card.
            Collections.reverse(this.cardViews);
        }
    }

    /**
     * All debit features are gated by the lifecycle stage of feature number 198.
     */
    private boolean isDebitEnabled() {
        return isFeatureEnabled(198);
    }

    /**
     * Adapter for the fixed shortcut grid; startFdrTransaction fills it, and each tap opens the
     * item and records analytics.
     */
    private class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {
        private final List<BaseMenuItem> items = new ArrayList<>();

        public ShortcutAdapter() {
            setHasStableIds(true);
        }

        /**
         * Order-sensitive comparison: true only when both collections have the same size and equal
         * elements at each position, so the same items in a new order count as different.
         */
        private boolean sameItems(Collection<BaseMenuItem> lhs, Collection<BaseMenuItem> rhs) {
            if (lhs.size() != rhs.size()) {
                return false;
            }
            Iterator<BaseMenuItem> lit = lhs.iterator();
            Iterator<BaseMenuItem> rit = rhs.iterator();
            while (lit.hasNext()) {
                if (!lit.next().equals(rit.next())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            // Stable ids are the items' hashCode values, so RecyclerView's id-based tracking
            // assumes no two items in the list share a hash.
            return this.items.get(position).hashCode();
        }

        /**
         * Skips notifyDataSetChanged when the new items equal the current ones, so a refresh with
         * unchanged content rebinds nothing; otherwise it copies the items into its own list.
         */
        public void setItems(Collection<BaseMenuItem> items) {
            if (sameItems(this.items, items)) {
                return;
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ShortcutViewHolder holder, int position) {
            final BaseMenuItem item = this.items.get(position);
            // getPosition holds the icon's drawable resource id; showMp0400Transition fills the
            // same property with a drawable.
            holder.icon.setImageResource(item.getPosition());
            holder.itemView.setBackgroundResource(R.drawable.mp0100_shortcutmenu_background);
            final Activity mainActivity = Mp0100.this.getActivity();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String analyticsLabel;
                    // Disabling the cell and re-enabling it 1800 ms later drops repeated taps that
                    // would open the same item twice.
                    v.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 1800L);
                    item.open();
                    // The three shortcut keys get an internal-transition event; the label is then
                    // cleared so only the wallet or foreign-currency keys can send the
                    // external-transition event below.
                    if ("TEL_NO_TRANSFER".equals(item.getKey())) {
                        analyticsLabel = Mp0100.this.getString(R.string.GA_LABEL_MP0100_03);
                    } else if ("ACCOUNT_TRANSFER".equals(item.getKey())) {
                        analyticsLabel = Mp0100.this.getString(R.string.GA_LABEL_MP0100_04);
                    } else if ("SA0100".equals(item.getKey())) {
                        analyticsLabel = Mp0100.this.getString(R.string.GA_LABEL_MP0100_05);
                    } else {
                        analyticsLabel = null;
                    }
                    if (analyticsLabel != null) {
                        AnalyticsTracker.trackEvent(mainActivity, Mp0100.this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), Mp0100.this.getString(R.string.GA_ACTION_TAP), analyticsLabel);
                        AnalyticsTracker.logSelectContent(Mp0100.this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), analyticsLabel);
                        analyticsLabel = null;
                    }
                    // An external-transition event is sent only for these two keys.
                    if ("WALLET".equals(item.getKey())) {
                        analyticsLabel = Mp0100.this.getString(R.string.GA_LABEL_SITE_WALLETPOINT_02);
                    } else if ("AI_FOREIGN_CURRENCY".equals(item.getKey())) {
                        analyticsLabel = Mp0100.this.getString(R.string.GA_LABEL_SITE_AIFOREIGN_02);
                    }
                    if (analyticsLabel != null) {
                        AnalyticsTracker.trackEvent(mainActivity, Mp0100.this.getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION), Mp0100.this.getString(R.string.GA_ACTION_TAP), analyticsLabel);
                    }
                }
            });
        }

        @Override
        public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp0100_shortcutmenu_item, parent, false);
            ShortcutViewHolder holder = new ShortcutViewHolder(view);
            AppState.getAppContext();
            // Icon size is one third of the screen width after subtracting three 17dp gaps; for
            // example, a 1080px wide screen at density 3 gives (1080 - 3*51) / 3 = 309px square
            // icons.
            int size = (DeviceInfoUtil.getDisplaySize(parent.getContext()).x - (((int) DeviceInfoUtil.dpToPx(parent.getContext(), 17)) * 3)) / 3;
            ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            holder.icon.setLayoutParams(layoutParams);
            return holder;
        }

        class ShortcutViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;

            public ShortcutViewHolder(View view) {
                super(view);
                this.icon = (ImageView) view.findViewById(R.id.icon_shortcutmenu_main_image);
            }
        }
    }

    /**
     * Adapter for the recent-menu grid, filled by startAiafTransaction from MenuHistory; positions
     * 0 to 2 are pinned slots and the rest are history entries, which decides both the badges and
     * the drag rules.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        private final List<BaseMenuItem> items = new ArrayList<>();

        public MenuAdapter() {
            setHasStableIds(true);
        }

        private boolean sameItems(Collection<BaseMenuItem> lhs, Collection<BaseMenuItem> rhs) {
            if (lhs.size() != rhs.size()) {
                return false;
            }
            Iterator<BaseMenuItem> lit = lhs.iterator();
            Iterator<BaseMenuItem> rit = rhs.iterator();
            while (lit.hasNext()) {
                if (!lit.next().equals(rit.next())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            return this.items.get(position).hashCode();
        }

        public void setItems(Collection<BaseMenuItem> items) {
            if (sameItems(this.items, items)) {
                return;
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            final BaseMenuItem item = this.items.get(position);
            holder.mainIcon.setImageResource(item.getPosition());
            // The pin badge and pinned background go to positions 0 to 2; clearView applies the
            // same split again after a drag.
            if (position < 3) {
                holder.typeIcon.setImageResource(R.drawable.mp_icon_type_pin);
                holder.itemView.setBackgroundResource(R.drawable.mp0100_pinned_menu_background);
            } else {
                holder.typeIcon.setImageResource(R.drawable.mp_icon_type_history);
                holder.itemView.setBackgroundResource(R.drawable.mp0100_menu_background);
            }
            final Activity mainActivity = Mp0100.this.getActivity();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String analyticsLabel;
                    v.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 1800L);
                    item.open();
                    // For these four keys the grid is rebuilt from a fresh MenuHistory right after
                    // the item opens.
                    if ("FX".equals(item.getKey()) || "SUICA_CHARGE".equals(item.getKey()) || "LO0300".equals(item.getKey()) || "MP0400".equals(item.getKey())) {
                        Mp0100.this.startAiafTransaction();
                    }
                    // AnalyticsTracker supplies the internal-transition label for the key; null
                    // means no internal event is sent.
                    String internalLabel = AnalyticsTracker.getLabel(item.getKey());
                    if (internalLabel != null) {
                        AnalyticsTracker.trackEvent(mainActivity, Mp0100.this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), Mp0100.this.getString(R.string.GA_ACTION_TAP), internalLabel);
                        AnalyticsTracker.logSelectContent(Mp0100.this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), internalLabel);
                        internalLabel = null;
                    }
                    if ("WALLET".equals(item.getKey())) {
                        analyticsLabel = Mp0100.this.getString(R.string.GA_LABEL_SITE_WALLETPOINT_02);
                    } else if ("AI_FOREIGN_CURRENCY".equals(item.getKey())) {
                        analyticsLabel = Mp0100.this.getString(R.string.GA_LABEL_SITE_AIFOREIGN_02);
                    } else {
                        // If the key is neither wallet nor AI foreign currency, the internal label
                        // is reused as the external label. The earlier null assignment to
                        // internalLabel does not affect this, since it ran only when a label was
                        // found.
                        analyticsLabel = internalLabel;
                    }
                    if (analyticsLabel != null) {
                        AnalyticsTracker.trackEvent(mainActivity, Mp0100.this.getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION), Mp0100.this.getString(R.string.GA_ACTION_TAP), analyticsLabel);
                    }
                    // Opening the MP0400 entry sets the verified flag, the same as tapping the
                    // front debit card; onStop clears it again.
                    if ("MP0400".equals(item.getKey())) {
                        MpCardStatus.setVerified(true);
                    }
                }
            });
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp0100_menu_item, parent, false);
            MenuViewHolder holder = new MenuViewHolder(view);
            // Uses the same size rule as the shortcut grid; the type badge is a fifth of it, 61px
            // in the 1080px example.
            int size = (DeviceInfoUtil.getDisplaySize(parent.getContext()).x - (((int) DeviceInfoUtil.dpToPx(parent.getContext(), 17)) * 3)) / 3;
            ViewGroup.LayoutParams layoutParams = holder.mainIcon.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            holder.mainIcon.setLayoutParams(layoutParams);
            int smallSize = size / 5;
            ViewGroup.LayoutParams typeIconLayoutParams = holder.typeIcon.getLayoutParams();
            typeIconLayoutParams.width = smallSize;
            typeIconLayoutParams.height = smallSize;
            holder.typeIcon.setLayoutParams(typeIconLayoutParams);
            return holder;
        }

        // Only the first three (pinned) slots accept a dropped item
        public boolean canPlaceAt(int from, int to) {
            return from >= 0 && from < this.items.size() && to >= 0 && to < 3;
        }

        /**
         * Moves an item into a pinned slot and stores the new slot in MenuHistory.
         * Remove-then-insert shifts the items in between: in [A,B,C,D,E], moving index 4 to 1
         * gives [A,E,B,C,D], pushing C out of the pinned slots to index 3.
         */
        public boolean moveItem(int from, int to) {
            if (!canPlaceAt(from, to)) {
                return false;
            }
            BaseMenuItem item = this.items.get(from);
            this.items.remove(from);
            this.items.add(to, item);
            // notifyItemMoved animates only this move, leaving other bound cells as they are;
            // their badges are fixed in onMoved and clearView.
            notifyItemMoved(from, to);
            Mp0100.this.menuConfig.moveTo(item.getKey(), to);
            return true;
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {
            private ImageView mainIcon;
            private ImageView typeIcon;

            public MenuViewHolder(View view) {
                super(view);
                this.mainIcon = (ImageView) view.findViewById(R.id.icon_menu_main_image);
                this.typeIcon = (ImageView) view.findViewById(R.id.icon_menu_icon_image);
            }
        }
    }

    /**
     * Drag-only ItemTouchHelper callback for the recent-menu grid; it adds a zoom effect while
     * dragging and restricts drops to the pinned slots.
     */
    private class MenuDragCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {
        boolean dragActive = false;
        final MenuAdapter menuAdapter;

        public MenuDragCallback(MenuAdapter adapter) {
            // Drag flags 13 are UP | LEFT | RIGHT (1 + 4 + 8), so an item cannot be dragged
            // downward; swipe flags 0 disable swiping, so onSwiped has nothing to do.
            super(13, 0);
            this.menuAdapter = adapter;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Limits the candidates ItemTouchHelper offers to chooseDropTarget to the three pinned
            // slots, using the same rule as moveItem.
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();
            return this.menuAdapter.canPlaceAt(fromPos, toPos);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();
            return this.menuAdapter.moveItem(fromPos, toPos);
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            // After a move from a history slot into the pinned area, the dragged item shows the
            // pin badge and the item pushed to position 3 shows the history badge. Moves among
            // pinned slots keep both badges.
            if (fromPos < 3) {
                return;
            }
            ((MenuAdapter.MenuViewHolder) viewHolder).typeIcon.setImageResource(R.drawable.mp_icon_type_pin);
            ((MenuAdapter.MenuViewHolder) recyclerView.findViewHolderForAdapterPosition(3)).typeIcon.setImageResource(R.drawable.mp_icon_type_history);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // actionState 2 is ItemTouchHelper.ACTION_STATE_DRAG. While dragging, every cell hides
            // its badge and gets the moving background, and the lifted item plays a zoom-in that
            // stays applied because of setFillAfter.
            if (actionState == 2) {
                for (int h = 0; h < Mp0100.this.mMenuGridView.getAdapter().getItemCount(); h++) {
                    MenuAdapter.MenuViewHolder holder = (MenuAdapter.MenuViewHolder) Mp0100.this.mMenuGridView.findViewHolderForAdapterPosition(h);
                    holder.typeIcon.setVisibility(View.INVISIBLE);
                    holder.itemView.setBackgroundResource(R.drawable.mp0100_moving_menu_background);
                }
                Animation animation = AnimationUtils.loadAnimation(viewHolder.itemView.getContext(), R.anim.mp0100_zoom_in);
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                viewHolder.itemView.startAnimation(animation);
                this.dragActive = true;
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // onChildDraw runs every frame; dragActive makes the zoom-out start only once, on the
            // first frame after the finger lifts.
            if (this.dragActive && !isCurrentlyActive) {
                this.dragActive = false;
                Animation animation = AnimationUtils.loadAnimation(viewHolder.itemView.getContext(), R.anim.mp0100_zoom_out);
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                viewHolder.itemView.startAnimation(animation);
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        // Picks the farthest target that the dragged item has moved into, in the direction of the drag
        @Override
        public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
            // Half a cell's width and height are the tolerances. dropX and dropY are the dragged
            // item's right and bottom edges at its current position, and the signs of fromOffsetX
            // and fromOffsetY give the drag direction from its laid-out place. Example: with width
            // 300, left 0 and curX 350, dropX is 650; a target whose right edge is 600 passes with
            // diffX -50, and one at 900 fails with diffX 250.
            int dragDistX = selected.itemView.getWidth() / 2;
            int dragDistY = selected.itemView.getHeight() / 2;
            int dropX = selected.itemView.getWidth() + curX;
            int dropY = selected.itemView.getHeight() + curY;
            int fromOffsetX = curX - selected.itemView.getLeft();
            int fromOffsetY = curY - selected.itemView.getTop();
            int distance = -1;
            RecyclerView.ViewHolder best = null;
            for (int i = 0; i < dropTargets.size(); i++) {
                RecyclerView.ViewHolder target = dropTargets.get(i);
                if (fromOffsetX > 0 && target.itemView.getRight() > selected.itemView.getRight()) {
                    int diffX = target.itemView.getRight() - dropX;
                    int diffY = curY - target.itemView.getTop();
                    if (diffX < dragDistX && Math.abs(diffY) < dragDistY && Math.abs(diffX) > distance) {
                        distance = Math.abs(diffX);
                        best = target;
                    }
                }
                if (fromOffsetX < 0 && target.itemView.getLeft() < selected.itemView.getLeft()) {
                    int diffX = target.itemView.getLeft() - curX;
                    int diffY = curY - target.itemView.getTop();
                    if (diffX > (-dragDistX) && Math.abs(diffY) < dragDistY && Math.abs(diffX) > distance) {
                        distance = Math.abs(diffX);
                        best = target;
                    }
                }
                if (fromOffsetY < 0 && target.itemView.getTop() < selected.itemView.getTop()) {
                    int diffX = target.itemView.getLeft() - curX;
                    int diffY = target.itemView.getTop() - curY;
                    if (Math.abs(diffX) < dragDistX && diffY > (-dragDistY) && Math.abs(diffY) > distance) {
                        distance = Math.abs(diffY);
                        best = target;
                    }
                }
                if (fromOffsetY > 0 && target.itemView.getBottom() > selected.itemView.getBottom()) {
                    int diffX = target.itemView.getLeft() - curX;
                    int diffY = target.itemView.getBottom() - dropY;
                    if (Math.abs(diffX) < dragDistX && diffY < dragDistY && Math.abs(diffY) > distance) {
                        distance = Math.abs(diffY);
                        best = target;
                    }
                }
            }
            // Null when no candidate passes; ItemTouchHelper then makes no move for this frame.
            return best;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when the drag ends; it shows the badges again and sets backgrounds by the final
            // positions.
            super.clearView(recyclerView, viewHolder);
            for (int h = 0; h < recyclerView.getAdapter().getItemCount(); h++) {
                MenuAdapter.MenuViewHolder holder = (MenuAdapter.MenuViewHolder) recyclerView.findViewHolderForAdapterPosition(h);
                holder.typeIcon.setVisibility(View.VISIBLE);
                if (h < 3) {
                    holder.itemView.setBackgroundResource(R.drawable.mp0100_pinned_menu_background);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.mp0100_menu_background);
                }
            }
        }
    }

    /**
     * Shows an error alert. Detail codes -1 to -3 use the resource loader's subtitle instead of
     * the generic message, and both OK and cancel pass the same codes to onErrorDialogResult.
     */
    protected void showErrorDialog(final int resultCode, final int detailCode) {
        DebugLog.logEnter();
        String title = getString(R.string.ERROR);
        String message = getString(R.string.Cm0110_ERROR_MSG);
        if (detailCode == -3 || detailCode == -2 || detailCode == -1) {
            message = AppState.getResourceLoader().getSubtitle();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEnter();
                Mp0100.this.onErrorDialogResult(dialog, resultCode, detailCode);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.logEnter();
                Mp0100.this.onErrorDialogResult(dialog, resultCode, detailCode);
            }
        });
        builder.setCancelable(true);
        builder.setOnKeyListener(new BaseActivity.SearchKeyBlocker());
        builder.show();
    }

    protected void onErrorDialogResult(DialogInterface dialog, int resultCode, int detailCode) {
        DebugLog.logEnter();
        // The activity finishes with result 80 only for detail code -1 together with a result code
        // other than 1867, 1868 or 6001. For example, showErrorDialog(900, -1) finishes it, while
        // showErrorDialog(1867, -1) does not.
        if (resultCode != 1867 && resultCode != 1868 && resultCode != 6001 && detailCode == -1) {
            getActivity().setResult(80);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset first so the onResume after this result counts as a first resume, unless case 702
        // sets it back to true.
        this.resumedOnce = false;
        Activity act = getActivity();
        switch (requestCode) {
            // For request 403, every result except 5 and 9003 is passed on to the activity, which
            // then finishes.
            case 403:
                if (resultCode != 5 && resultCode != 9003) {
                    act.setResult(resultCode);
                    act.finish();
                }
                return;
            // 702 is the request code onFreeCountClick uses; results 5, 9001 and 9003 make the
            // next resume count as a later one, and all others go to the superclass.
            case 702:
                if (resultCode == 5 || resultCode == 9001 || resultCode == 9003) {
                    this.resumedOnce = true;
                    return;
                }
                break;
            case 900:
                // The extras are keyed by the same numbers this fragment puts in its function
                // lists. A missing extra reads as -1, so a code can be 0 only if its extra is
                // present.
                int balanceCode = data.getIntExtra(String.valueOf(14), -1);
                int debitCode = data.getIntExtra(String.valueOf(1867), -1);
                int ctmCode = data.getIntExtra(String.valueOf(1868), -1);
                int dbtCode = data.getIntExtra(String.valueOf(6001), -1);
                // A later non-zero result replaces an earlier one
                int errorCode = data.hasExtra(String.valueOf(14)) && balanceCode != 0 ? balanceCode : 0;
                if (data.hasExtra(String.valueOf(1867)) && debitCode != 0) {
                    errorCode = debitCode;
                }
                if (data.hasExtra(String.valueOf(1868)) && ctmCode != 0) {
                    errorCode = ctmCode;
                }
                if (data.hasExtra(String.valueOf(6001)) && dbtCode != 0) {
                    errorCode = dbtCode;
                }
                // Precedence is 6001 over 1868 over 1867 over 14, and a result code of -4
                // overrides them all; for example "14"=0, "1867"=5, "6001"=7 gives 7.
                if (resultCode == -4) {
                    errorCode = resultCode;
                }
                // -10 skips the collected codes and shows a dialog that finishes the activity
                // through onErrorDialogResult.
                if (resultCode == -10) {
                    showErrorDialog(requestCode, -1);
                    return;
                }
                if (errorCode != 0 && errorCode != -4) {
                    // With a "14" extra the dialog carries request code 900 and can finish the
                    // activity when the code is -1. Without it, the dialog carries 1867, never
                    // finishes anything, is skipped when the resource loader's code is "S0002",
                    // and control then reaches updateDebitCard below.
                    if (data.hasExtra(String.valueOf(14))) {
                        showErrorDialog(requestCode, errorCode);
                        return;
                    }
                    if (!AppState.getResourceLoader().getCode().equals("S0002")) {
                        showErrorDialog(1867, errorCode);
                    }
                } else if (errorCode == 0) {
                    // For code 0, the balance is refreshed only if "14" came back as 0, and the
                    // debit card only if "1867" came back as 0.
                    if (balanceCode == 0) {
                        updateBalance();
                    }
                    if (debitCode == 0) {
                        updateDebitCard(false);
                    }
                    // A missing "6001" extra reads as -1 and also returns here, so the status
                    // flags and the second updateDebitCard run only when "6001" came back as 0.
                    if (dbtCode != 0) {
                        return;
                    }
                    MpCardStatus.setActive(false);
                    MpCardStatus.setVerified(true);
                } else if (errorCode != -4) {
                    return;
                }
                // Reached for -4, for non-zero codes without a "14" extra, and for "6001"=0.
                updateDebitCard(false);
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests only function 14, whose zero result in onActivityResult triggers updateBalance.
     */
    @OnClick({R.id.MP0100_HEADER_RELOAD})
    public void onReloadIconClick() {
        AnalyticsTracker.trackEvent(getActivity(), getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_MP0100_01));
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.GA_LABEL_MP0100_01));
        List<Integer> functions = new ArrayList<>();
        functions.add(14);
        startBatchCommActivity(functions, null, true, true, true);
    }

    /**
     * Opens Mp0300 with request code 702, which onActivityResult handles.
     */
    @OnClick({R.id.MP0100_HEADER_YEN_CONVERSION_FREE_COUNT})
    public void onFreeCountClick() {
        AnalyticsTracker.trackEvent(getActivity(), getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_MP0100_02));
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.GA_LABEL_MP0100_02));
        Mp0300.launch(this, 702);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Moves the swap chain forward. The collapse end raises the back card and starts the shrink,
     * the bottom shrink end starts the swap-back, and the bottom swap-back end reverses cardViews
     * and clears animating.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == this.collapseAnimator) {
            LinearLayout bottomCard = this.cardViews.get(1);
            bottomCard.getParent().bringChildToFront(bottomCard);
            animateShrink();
            return;
        }
        if (animation == this.shrinkBottomAnimator) {
            animateSwapBack();
        } else if (animation == this.swapBottomAnimator) {
            Collections.reverse(this.cardViews);
            this.animating = false;
        }
    }

    /**
     * Last step, 40 ms: the back card moves to the front slot's Y and the front card to the back
     * slot's Y. cardViews is not reversed yet, so index 1 is still the card coming forward.
     */
    private void animateSwapBack() {
        LinearLayout bottomCard = this.cardViews.get(1);
        this.swapBottomAnimator = ObjectAnimator.ofPropertyValuesHolder(bottomCard, PropertyValuesHolder.ofFloat("translationY", bottomCard.getY(), this.bottomCardY));
        this.swapBottomAnimator.setDuration(40L);
        this.swapBottomAnimator.addListener(this);
        LinearLayout topCard = this.cardViews.get(0);
        this.swapTopAnimator = ObjectAnimator.ofPropertyValuesHolder(topCard, PropertyValuesHolder.ofFloat("translationY", topCard.getY(), this.topCardY));
        this.swapTopAnimator.setDuration(40L);
        this.swapTopAnimator.addListener(this);
        List<Animator> animList = new ArrayList<>();
        animList.add(this.swapBottomAnimator);
        animList.add(this.swapTopAnimator);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animList);
        set.start();
    }

    /**
     * Second step, 200 ms: both cards move to 95% of their slot Y values, for example 600px
     * becomes 570px.
     */
    private void animateShrink() {
        LinearLayout bottomCard = this.cardViews.get(1);
        this.shrinkBottomAnimator = ObjectAnimator.ofPropertyValuesHolder(bottomCard, PropertyValuesHolder.ofFloat("translationY", bottomCard.getY(), this.bottomCardY * 0.95f));
        this.shrinkBottomAnimator.setDuration(200L);
        this.shrinkBottomAnimator.addListener(this);
        LinearLayout topCard = this.cardViews.get(0);
        this.shrinkTopAnimator = ObjectAnimator.ofPropertyValuesHolder(topCard, PropertyValuesHolder.ofFloat("translationY", topCard.getY(), this.topCardY * 0.95f));
        this.shrinkTopAnimator.setDuration(200L);
        this.shrinkTopAnimator.addListener(this);
        List<Animator> animList = new ArrayList<>();
        animList.add(this.shrinkBottomAnimator);
        animList.add(this.shrinkTopAnimator);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animList);
        set.start();
    }

    /**
     * First step, 180 ms: the back card moves up by its height minus 36dp; for example, a 600px
     * card at density 3 moves up 600 - 108 = 492px.
     */
    private void animateCollapse() {
        LinearLayout bottomCard = this.cardViews.get(1);
        this.collapseAnimator = ObjectAnimator.ofPropertyValuesHolder(bottomCard, PropertyValuesHolder.ofFloat("translationY", bottomCard.getY(), bottomCard.getY() - (bottomCard.getHeight() - ((int) DeviceInfoUtil.dpToPx(getContext(), 36)))));
        this.collapseAnimator.setDuration(180L);
        this.collapseAnimator.addListener(this);
        this.collapseAnimator.start();
    }

    /**
     * From API 19 the animated chain runs; older versions swap at once through swapCardsNow.
     */
    private void beginSwapAnimation() {
        if (Build.VERSION.SDK_INT >= 19) {
            this.animating = true;
            animateCollapse();
            return;
        }
        swapCardsNow();
    }

    /**
     * Same as swapCardOrder without the debit-in-front check, so it always exchanges the two
     * cards.
     */
    private void swapCardsNow() {
        LinearLayout bottomCard = this.cardViews.get(1);
        LinearLayout topCard = this.cardViews.get(0);
        bottomCard.setY(this.bottomCardY);
        topCard.setY(this.topCardY);
        bottomCard.getParent().bringChildToFront(bottomCard);
        if (Build.VERSION.SDK_INT < 19) {
            bottomCard.requestLayout();
            bottomCard.invalidate();
        }
        Collections.reverse(this.cardViews);
    }

    /**
     * Fills the header with the date from the stored holdings, or a blank placeholder, and with
     * the balance from the first non-null entry labelled "JPY" with key "CH" (key compared
     * ignoring case). Null entries are logged and skipped; with no match or no holdings the
     * balance text stays as it was.
     */
    private void updateBalance() {
        Calendar calendar;
        List<AccountEntry> positions = null;
        Holdings holdings = AppState.getDbHandler().getAccount();
        if (holdings != null) {
            positions = AppState.getDbHandler().getAccount().getPositions();
            calendar = AppState.getDbHandler().getAccount().getParsedDate();
        } else {
            calendar = null;
        }
        if (calendar != null) {
            String dateFormat = getString(R.string.MP0100_BALANCE_BLANK_DATE_FORMAT);
            // Locale.JAPANESE formats month and weekday names in Japanese whatever the device
            // locale is.
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.JAPANESE);
            String outputFormatted = dateFormatter.format(calendar.getTime());
            this.mYenConversionDate.setText(outputFormatted);
        } else {
            this.mYenConversionDate.setText(getString(R.string.MP0100_BALANCE_BLANK_DATE));
        }
        if (positions != null && positions.size() != 0) {
            for (AccountEntry accountData : positions) {
                if (accountData == null) {
                    DebugLog.logError("ERROR : data is null.");
                } else {
                    String subkey = accountData.getKey();
                    if ("JPY".equals(accountData.getLabel()) && "CH".equalsIgnoreCase(subkey)) {
                        this.mHeaderBalanceTextView.setText(launchTransactionByType(accountData.getSeparator()));
                        return;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mp0100, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onViewCreated, so events stop arriving once the view is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters. Views are bound before any use, and cards are created before their
        // listeners. Adapters are set before startFdrTransaction casts them, and setupCardClicks
        // runs last because it applies the first debit state and reads the card positions.
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this, view);
        this.timelineActivity = (TimelineRootActivity) getActivity();
        // The host reads timelineActivity and menuConfig at call time, so menu items get the
        // MenuHistory from the latest startAiafTransaction.
        this.menuHost = new MenuHost() {
            @Override
            public TimelineRootActivity getActivity() {
                return Mp0100.this.timelineActivity;
            }

            @Override
            public MenuHistory getMenuHistory() {
                return Mp0100.this.menuConfig;
            }

            @Override
            public androidx.fragment.app.Fragment getFragment() {
                return Mp0100.this;
            }
        };
        setupCardViews(view);
        getFragmentManager().beginTransaction().commitAllowingStateLoss();
        this.myCard.listenForLayout();
        this.debitCard.positionCardContent();
        setupMenus();
        startFdrTransaction();
        this.myCard.setStageIconOnClickListener(this.menuHost);
        // Runs the same refresh a posted AppFlags event would; passing null works because the
        // handler never reads its argument.
        onEvent((AppFlags) null);
        setupDebitCard();
        setupCardClicks();
    }

    /**
     * Creates both cards and adds them to the card area; the card added last is drawn on top and
     * becomes cardViews index 0.
     */
    public void setupCardViews(View parent) {
        RelativeLayout cardArea = (RelativeLayout) parent.findViewById(R.id.mp0100_card_area);
        this.myCard = new MyCardView(getContext());
        this.debitCard = new DebitCardView(getContext());
        LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = (int) DeviceInfoUtil.dpToPx(getContext(), 20);
        this.myCard.setPadding(padding, 0, padding, 0);
        this.debitCard.setPadding(padding, 0, padding, 0);
        // The debit card goes in front only when debit is enabled and the stored "card_state" is
        // 2; in every other case the own card does.
        if (!isDebitEnabled() || MpCardStatus.getStatusInt("card_state") != 2) {
            cardArea.addView(this.debitCard, cardLayoutParams);
            cardArea.addView(this.myCard, cardLayoutParams);
            this.cardViews.add(this.myCard);
            this.cardViews.add(this.debitCard);
            return;
        }
        cardArea.addView(this.myCard, cardLayoutParams);
        cardArea.addView(this.debitCard, cardLayoutParams);
        this.cardViews.add(this.debitCard);
        this.cardViews.add(this.myCard);
    }

    @Override
    public void onResume() {
        super.onResume();
        androidx.viewpager.widget.ViewPager tabViewPager = (androidx.viewpager.widget.ViewPager) getActivity().findViewById(R.id.tab_viewpager);
        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
        int currentPos = tabViewPager.getCurrentItem();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this block runs only while this fragment is the visible tab.
        if (Mp0100.class.isInstance(fragmentManager.findFragmentByTag("android:switcher:" + tabViewPager.getId() + ":" + currentPos))) {
            AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_MP0100));
            MainTabFragment tabFrag = (MainTabFragment) getParentFragment();
            // A first resume only sets the flag. A later one reloads if FragmentUtils says so;
            // otherwise it runs showActionDialog once if a back-card tap set the scanned flag.
            if (this.resumedOnce) {
                if (!FragmentUtils.needsReload()) {
                    if (MpCardStatus.isScanned()) {
                        showActionDialog();
                        MpCardStatus.setScanned(false);
                    }
                } else {
                    loadData(false);
                }
            } else {
                this.resumedOnce = true;
            }
        }
        // These refreshes run on every resume, whether or not this is the visible tab.
        this.myCard.updateAccount();
        this.debitCard.refreshCardDisplay();
        startAiafTransaction();
        refreshCardState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The verified flag set by MP0400 taps lasts only until the fragment stops.
        MpCardStatus.setVerified(false);
    }

    /**
     * EventBus handler for AppFlags; its argument is never read. While this is the visible tab it
     * either starts showActionDialog and redraws the balance, or calls loadData(true) when
     * FragmentUtils reports a reload is needed.
     */
    public void onEvent(AppFlags appFlags) {
        DebugLog.logEnter();
        androidx.viewpager.widget.ViewPager tabViewPager = (androidx.viewpager.widget.ViewPager) getActivity().findViewById(R.id.tab_viewpager);
        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
        int currentPos = tabViewPager.getCurrentItem();
        if (Mp0100.class.isInstance(fragmentManager.findFragmentByTag("android:switcher:" + tabViewPager.getId() + ":" + currentPos))) {
            if (!FragmentUtils.needsReload()) {
                showActionDialog();
                updateBalance();
                return;
            }
            loadData(true);
        }
    }

    public void onEvent(CounterHolder event) {
        DebugLog.logEnter();
        // A count of 0 logs footer analytics and refreshes the same way the AppFlags handler does;
        // any other count only clears the verified flag.
        if (event._count == 0) {
            AnalyticsTracker.logTapOrSwipe(getActivity(), getString(R.string.GA_CATEGORY_HEADERMENU_03), getString(R.string.GA_SCREEN_NAME_MP0100));
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.CUSTOM_PARAM_OBJECT), getString(R.string.GA_LABEL_FOOTERMENU_03));
            bundle.putString(getString(R.string.CUSTOM_PARAM_DESTINATION), getString(R.string.GA_SCREEN_NAME_MP0100));
            AnalyticsTracker.logSelectEvent(getActivity(), bundle);
            if (!FragmentUtils.needsReload()) {
                showActionDialog();
                updateBalance();
                return;
            }
            loadData(true);
            return;
        }
        MpCardStatus.setVerified(false);
    }

    /**
     * Always requests 1701 and 14. 1867 is added only for app data, with debit enabled and no
     * ContactRecord cached, because a cached record is applied directly instead.
     */
    public void loadData(boolean appData) {
        List<Integer> functions = new ArrayList<>();
        functions.add(1701);
        functions.add(14);
        if (appData && isDebitEnabled() && AppState.getListener() == null) {
            functions.add(1867);
        }
        startBatchCommActivity(functions, null, true, true, true);
    }

    private void refreshTimeline() {
        this.timelineActivity.showMpTutorial();
    }

    /**
     * Starts a batch request rather than building a dialog here. With debit enabled, it queues
     * 1867 and sets the active flag when nothing is cached, or applies the cached record at once.
     * It adds 1701 unless CommActivity.commRunning is set.
     */
    public void showActionDialog() {
        List<Integer> functions = new ArrayList<>();
        if (isDebitEnabled()) {
            if (AppState.getListener() == null) {
                functions.add(1867);
                MpCardStatus.setActive(true);
            } else {
                updateDebitCard(false);
            }
        }
        if (!CommActivity.commRunning) {
            functions.add(1701);
        }
        startBatchCommActivity(functions, null, true, true, true);
    }

    public void refreshCardState() {
        this.myCard.updateStageIcon();
    }

    /**
     * Rebuilds the recent-menu grid from a new MenuHistory; setItems skips the rebind when the
     * recent keys produce equal items.
     */
    public void startAiafTransaction() {
        this.menuConfig = new MenuHistory(getContext());
        this.menuConfig = new MenuHistory(getContext());
        Collection<String> recentItems = this.menuConfig.getRecent();
        List<BaseMenuItem> items = new ArrayList<>();
        for (String key : recentItems) {
            items.add(MenuItems.createMenuItem(this.menuHost, key));
        }
        ((MenuAdapter) this.mMenuGridView.getAdapter()).setItems(items);
    }

    /**
     * The shortcut grid always shows these three keys in this order.
     */
    public void startFdrTransaction() {
        List<BaseMenuItem> shortcutItems = new ArrayList<>();
        shortcutItems.add(MenuItems.createMenuItem(this.menuHost, "TEL_NO_TRANSFER"));
        shortcutItems.add(MenuItems.createMenuItem(this.menuHost, "ACCOUNT_TRANSFER"));
        shortcutItems.add(MenuItems.createMenuItem(this.menuHost, "SA0100"));
        ((ShortcutAdapter) this.mShortCutMenuGridView.getAdapter()).setItems(shortcutItems);
    }

    /**
     * Both grids use three columns and 5dp item spacing; the ItemTouchHelper is attached only to
     * the recent-menu grid.
     */
    private void setupMenus() {
        this.mShortCutMenuGridView.setHasFixedSize(true);
        this.mMenuGridView.setHasFixedSize(true);
        this.mShortCutMenuGridView.setNestedScrollingEnabled(false);
        this.mMenuGridView.setNestedScrollingEnabled(false);
        this.mShortCutMenuGridView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        GridLayoutManager menuLayoutManager = new GridLayoutManager(getContext(), 3);
        this.mMenuGridView.setLayoutManager(menuLayoutManager);
        ShortcutAdapter shortcutAdapter = new ShortcutAdapter();
        this.mShortCutMenuGridView.setAdapter(shortcutAdapter);
        MenuAdapter menuAdapter = new MenuAdapter();
        this.mMenuGridView.setAdapter(menuAdapter);
        Context context = AppState.getAppContext();
        this.mShortCutMenuGridView.addItemDecoration(new UniformSpacingDecoration((int) DeviceInfoUtil.dpToPx(context, 5)));
        this.mMenuGridView.addItemDecoration(new UniformSpacingDecoration((int) DeviceInfoUtil.dpToPx(context, 5)));
        MenuDragCallback dragCallback = new MenuDragCallback(menuAdapter);
        androidx.recyclerview.widget.ItemTouchHelper dragger = new androidx.recyclerview.widget.ItemTouchHelper(dragCallback);
        dragger.attachToRecyclerView(this.mMenuGridView);
    }

    /**
     * Builds an MP0400 menu item on the spot and opens it; used right before the debit application
     * web view launches from a plain debit card.
     */
    private void showMp0400Transition() {
        Context context = getContext();
        RunnableMenuItem.Builder runnableBuilder = RunnableMenuItem.Builder.create(this.menuHost, "MP0400", context.getString(R.string.ME0200_TEXT_MP0400), null);
        runnableBuilder.setSubtitle(context.getString(R.string.ME0200_COMMENT_MP0400));
        runnableBuilder.setPosition(R.drawable.mp_icon_mp0400);
        runnableBuilder.setIconResId(R.drawable.cmn_transition_icon);
        runnableBuilder.build().open();
    }

    private void setupDebitCard() {
        // With session info present, a tap toggles the card mask. Otherwise it installs the
        // security provider and requests 1868 and 6001 with KEY_REQUEST_KBN set to "2".
        this.debitCard.cardInfoRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.getSessionInfo() != null) {
                    Mp0100.this.debitCard.toggleCardMask();
                    return;
                }
                DeviceInfoUtil.installSecurityProvider(Mp0100.this.getContext());
                List<Integer> functions = new ArrayList<>();
                functions.add(1868);
                Bundle extras = new Bundle();
                extras.putString("KEY_REQUEST_KBN", "2");
                functions.add(6001);
                Mp0100.this.startBatchCommActivity(functions, extras, false, true, true);
            }
        });
        LayoutInflater inflater = getLayoutInflater();
        View popupInfo = inflater.inflate(R.layout.mp0130, (ViewGroup) null);
        this.debitCard.enableLongClickPopup(getContext(), popupInfo, this.timelineActivity);
        // Starting state until a debit status arrives: the card cannot swap, is not plain, and the
        // active flag is set.
        this.debitAvailable = false;
        this.debitCard.setDebitPlain(false);
        MpCardStatus.setActive(true);
    }

    /**
     * Applies the first debit state, then offsets both cards, wires their taps and captures the
     * two slot positions.
     */
    private void setupCardClicks() {
        updateDebitCard(true);
        for (int i = 0; i < this.cardViews.size(); i++) {
            LinearLayout item = this.cardViews.get(i);
            int padding = (int) DeviceInfoUtil.dpToPx(getContext(), 20);
            // Each card moves down 20dp, and the front card 36dp more; at density 3 index 0 moves
            // 168px and index 1 60px, so the back card shows above the front one.
            if (i == 0) {
                padding += (int) DeviceInfoUtil.dpToPx(getContext(), 36);
            }
            item.setY(item.getY() + padding);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the front card opens its detail screen. A tap on another card
                    // starts the debit application flow when the debit card is plain, or swaps
                    // when debit is usable and no swap is running.
                    if (view == Mp0100.this.cardViews.get(0)) {
                        if (view == Mp0100.this.myCard) {
                            Mp0500.startForResult(Mp0100.this.menuHost.getFragment(), 704, 2);
                        } else {
                            MenuItems.createMenuItem(Mp0100.this.menuHost, "MP0400").open();
                            MpCardStatus.setVerified(true);
                        }
                    } else if (Mp0100.this.debitCard.getDebitPlain()) {
                        Mp0100.this.showMp0400Transition();
                        Context context = Mp0100.this.getContext();
                        // Passes the lifecycle value for 196 (default "1") with request code
                        // 10001; the scanned flag makes the next later onResume run
                        // showActionDialog.
                        Br0100.launch(Mp0100.this.timelineActivity, context.getString(R.string.WEBVIEW_TITLE_DEBIT_APPLICATION), AppState.getLifecycleManager().getValue(196, "1"), false, 10001);
                        MpCardStatus.setScanned(true);
                    } else if (view == Mp0100.this.cardViews.get(1) && !Mp0100.this.animating && Mp0100.this.debitAvailable) {
                        Mp0100.this.beginSwapAnimation();
                        if (view == Mp0100.this.myCard) {
                            AnalyticsTracker.trackEvent(Mp0100.this.timelineActivity, Mp0100.this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), Mp0100.this.getString(R.string.GA_ACTION_TAP), Mp0100.this.getString(R.string.GA_LABEL_MP0100_44));
                            AnalyticsTracker.logSelectContent(Mp0100.this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), Mp0100.this.getString(R.string.GA_LABEL_MP0100_44));
                            // card_state records which card is in front, 1 for the own card and 2
                            // for the debit card; setupCardViews reads it back to order the cards.
                            MpCardStatus.setStatusInt("card_state", 1);
                            return;
                        }
                        AnalyticsTracker.trackEvent(Mp0100.this.timelineActivity, Mp0100.this.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), Mp0100.this.getString(R.string.GA_ACTION_TAP), Mp0100.this.getString(R.string.GA_LABEL_MP0100_43));
                        AnalyticsTracker.logSelectContent(Mp0100.this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), Mp0100.this.getString(R.string.GA_LABEL_MP0100_43));
                        MpCardStatus.setStatusInt("card_state", 2);
                    }
                }
            });
        }
        // Captured after the offsets; before this point bottomCardY and topCardY are still 0.
        this.bottomCardY = this.cardViews.get(0).getY();
        this.topCardY = this.cardViews.get(1).getY();
        this.animating = false;
    }
}
