/*
 * Base for the tabbed content screens. It gathers ContentItems of each ContentKind from the data
 * held in AppState, shows them in RecyclerViews through InContentAdapter or shows an empty-state
 * message instead, and lets the user open an item or toggle its notebook registration. The
 * protected methods expect recycler views and message views to be registered after onViewCreated
 * has created the two lists, then collectItems and setupContentListView to build each list. A
 * favorite tap stores the selected position, item and button in fields, and registration runs in
 * another activity. Its result, handled in onActivityResult, drives startAiafTransaction, which
 * updates the notebook, the flags in the account data and every attached adapter, then refreshes
 * the sibling tab fragments.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.BaseActivity;
import jp.co.norrevia.jibunmain.Br0100;
import jp.co.norrevia.jibunmain.ProgressChromeClient;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.model.AccountProfile;
import jp.co.norrevia.jibunmain.model.CampItem;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ExtendedRecord;
import jp.co.norrevia.jibunmain.model.FormData;
import jp.co.norrevia.jibunmain.model.FormEntry;
import jp.co.norrevia.jibunmain.model.CampList;
import jp.co.norrevia.jibunmain.model.HowtoCategories;
import jp.co.norrevia.jibunmain.model.HowtoItem;
import jp.co.norrevia.jibunmain.model.ItemDetail;
import jp.co.norrevia.jibunmain.model.NotebookList;
import jp.co.norrevia.jibunmain.model.ItemNote;
import jp.co.norrevia.jibunmain.model.Remarks;
import jp.co.norrevia.jibunmain.model.Section;
import jp.co.norrevia.jibunmain.model.SessionUrl;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.recycler.ContentItem;
import jp.co.norrevia.jibunmain.view.recycler.ContentItem.ContentKind;

public class InBaseFragment extends BaseFragment {

    /**
     * Shown in place of the lists when a category has no items. For NoteBook, its parent must be a
     * LinearLayout inside a FrameLayout, because updateEmptyMessage and showContentList cast those
     * parents.
     */
    private TextView emptyMessageView;
    /**
     * Second empty-state line, used only for NoteBook when a notebook exists but has no entries.
     * It must be set before that case is reached.
     */
    private TextView emptySubMessageView;
    /**
     * Every recycler view registered by addRecyclerView. Visibility toggles and showActionDialog
     * act on all of them together, and attachAdapter compares this size with the adapter count.
     */
    private ArrayList<RecyclerView> recyclerViews;
    /**
     * Adapters attached so far, oldest first. startAiafTransaction pushes favorite changes and row
     * removals into each of them.
     */
    private ArrayList<InContentAdapter> contentAdapters;

    /**
     * Appends the entries of one category to items and returns that same list; kinds without a
     * case, such as Category, leave it unchanged. Each adder reads the data afresh from AppState,
     * so calling this twice for one kind adds the entries twice.
     */
    protected List<ContentItem> collectItems(List<ContentItem> items, ContentKind category) {
        switch (category){
            case SuggestHowtoColumn:
            case SuggestCamp:
            case Banner:
                items = addSuggestItems(category, items);
                break;
            case Column:
            case Qstnnae:
                items = addColumnItems(category, items);
                break;
            case Camp:
                items = addCampItems(category, items);
                break;
            case Howto:
                items = addHowtoItems(category, items);
                break;
            case NoteBook:
                items = addNotebookItems(category, items);
                break;
        }
        return items;
    }

    private List<ContentItem> addSuggestItems(ContentKind category, List<ContentItem> items) {

        AccountProfile account = AppState.getCallbacks();
        // check we have a valid account profile, at least!
        if (account == null) {
            return items;
        }

        Section section = account.getSuggestData();
        // The suggest section counts only with status "0"; a null section or any other status adds
        // nothing. Suggested camps, how-to/column notes and the banner all come from this one
        // section, so a single bad status hides all three kinds.
        if (section == null || !section.getStatus().equals("0")) {
            return items;
        }

        switch (category) {
            case SuggestCamp: {
                List<ExtendedRecord> camps = section.getCampList();
                if (camps != null && !camps.isEmpty()  && !section.getStatus().equals("1")) {
                    for (int i = 0; i < camps.size(); ++ i) {
                        items.add(ContentItem.fromExtendedRecord(category, camps.get(i)));
                    }
                }

                break;
            }
            case SuggestHowtoColumn: {
                List<ItemNote> notes = section.getHowtoColumnList();
                if (notes != null && !notes.isEmpty() &&  !section.getStatus().equals("1")) {
                    for (int i = 0; i < notes.size(); ++ i) {
                        items.add(ContentItem.fromItemNote(category, notes.get(i)));
                    }
                }

                break;
            }
            case Banner: {
                Remarks banner = section.getBanner();
                if (banner != null &&  !section.getStatus().equals("1")) {
                    items.add(ContentItem.fromRemarks(category, banner));
                }

                break;
            }
        }

        return items;
    }

    private List<ContentItem> addColumnItems(ContentKind category, List<ContentItem> items) {

        AccountProfile account = AppState.getCallbacks();
        // check we have a valid account profile, at least!
        if (account == null) {
            return items;
        }

        FormData column = account.getColumnData();
        // Column entries and the questionnaire link share this status gate: only "0" lets either
        // of them through.
        if (column == null || !column.getStatus().equals("0")) {
            return items;
        }

        switch (category) {
            case Column: {
                List<FormEntry> entries = column.getEntries();
                if (entries != null && !entries.isEmpty()) {
                    for (int i = 0; i < entries.size(); ++ i) {
                        items.add(ContentItem.fromFormEntry(category, entries.get(i)));
                    }
                }

                break;
            }
            case Qstnnae: {
                SessionUrl url = column.getQuestionnaire();
                if (url != null) {
                    // The questionnaire becomes a single item, added after whatever is already in
                    // the list.
                    items.add(ContentItem.fromSessionUrl(category, url));
                }
                break;
            }
        }

        return items;
    }

    private List<ContentItem> addCampItems(ContentKind category, List<ContentItem> items) {

        AccountProfile account = AppState.getCallbacks();
        // check we have a valid account profile, at least!
        if (account == null) {
            return items;
        }

        CampList camps = account.getCampData();
        // Camp items need the camp list in status "0"; otherwise the list comes back untouched.
        if (camps == null || !camps.getStatus().equals("0")) {
            return items;
        }

        List<CampItem> entries = camps.getCampList();

        if (entries != null && !entries.isEmpty()) {
            // Without a suggest section, no camp entry is skipped.
            Section section = AppState.getCallbacks().getSuggestData();
            for (int i = 0; i < entries.size(); ++ i) {
                // Camps whose key the suggest section contains are left out, so a camp already
                // shown among the suggestions does not appear again here. For example, keys A, B
                // and C with A suggested yield items for B and C only.
                if( section == null || !section.containsKey(entries.get(i).getKey())) {
                    items.add(ContentItem.fromCsvRecord(category, entries.get(i)));
                }
            }
        }

        return items;
    }

    private List<ContentItem> addHowtoItems(ContentKind category, List<ContentItem> items) {

        AccountProfile account = AppState.getCallbacks();
        // check we have a valid account profile, at least!
        if (account == null) {
            return items;
        }

        HowtoCategories categories = account.getHowtoData();
        if (categories == null || !categories.getStatus().equals("0")) {
            return items;
        }

        List<HowtoItem> entries = categories.getItems();
        if (entries != null && !entries.isEmpty()) {
            for (int i = 0; i < entries.size(); ++ i) {
                items.add(ContentItem.fromHowtoItem(category, entries.get(i)));
            }
        }

        return items;
    }

    /**
     * Notebook items come from the object returned by AppState.getNotebook, not from the
     * account profile. When it is null, nothing is added.
     */
    private List<ContentItem> addNotebookItems(ContentKind category, List<ContentItem> items) {
        NotebookList notes = AppState.getNotebook();
        if (notes != null) {
            List<ItemDetail> entries = notes.getItems();
            if (entries != null && !entries.isEmpty()) {
                for (int i = 0; i < entries.size(); ++ i) {
                    items.add(ContentItem.fromItemDetail(category, entries.get(i)));
                }
            }
        }

        return items;
    }

    /**
     * Tells whether the category's data arrived in a usable state, not whether it has any entries.
     * NoteBook counts as soon as a notebook object exists; the other handled kinds count when
     * their data object reports status "0". Banner, Qstnnae and any other kind fall out of the
     * switch as false. updateEmptyMessage uses the answer to choose between the closed text and
     * the zero-items text.
     */
    private boolean hasContent(ContentKind category) {
        if (category == ContentKind.NoteBook) {
            return AppState.getNotebook() != null;
        }

        AccountProfile account = AppState.getCallbacks();
        // check we have a valid account profile, at least!
        if (account == null) {
            return false;
        }

        switch (category) {
            case SuggestCamp: {
                Section section = account.getSuggestData();
                if (section != null && section.getStatus().equals("0")) {
                    return true;
                }

                break;
            }
            case SuggestHowtoColumn: {
                Section section = account.getSuggestData();
                if (section != null && section.getStatus().equals("0")) {
                    return true;
                }

                break;
            }
            case Column: {
                FormData column = account.getColumnData();
                if (column != null && column.getStatus().equals("0")) {
                    return true;
                }
                break;
            }
            case Camp: {
                CampList camps = account.getCampData();
                if (camps != null && camps.getStatus().equals("0")) {
                    return true;
                }
                break;
            }
            case Howto: {
                HowtoCategories categories = account.getHowtoData();
                if (categories != null && categories.getStatus().equals("0")) {
                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Error codes -1, -2 and -3 show the message stored in AppState.getResourceLoader(). Any other code
     * shows the generic Cm0110 text.
     */
    private void showErrorDialog(int requestCode, int errorCode) {
        // Builds and shows the alert at once. Both the OK button and cancelling with the back key
        // route to onErrorDialogClosed with the same codes, so either way of leaving ends the
        // same.
        DebugLog.logEnter();
        String title = getString(R.string.ERROR);
        String defaultMessage = getString(R.string.Cm0110_ERROR_MSG);
        String message = errorCode == -3 || errorCode == -2 || errorCode == -1
                ? AppState.getResourceLoader().getSubtitle() : defaultMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEnter();
                onErrorDialogClosed(dialog, requestCode, errorCode);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.logEnter();
                onErrorDialogClosed(dialog, requestCode, errorCode);
            }
        });
        builder.setCancelable(true);
        builder.setOnKeyListener(new BaseActivity.SearchKeyBlocker());
        builder.show();
    }

    private void onErrorDialogClosed(DialogInterface dialog, int requestCode, int errorCode) {
        DebugLog.logEnter();
        dialog.dismiss();
        // Only error code -1 ends the screen: the activity gets result code 80 and finishes.
        // onActivityResult passes -1 when registration returned -10. Any other code just closes
        // the dialog.
        if (errorCode == -1) {
            getActivity().setResult(80);
            getActivity().finish();
        }
    }

    protected void setEmptyMessageView(TextView messageView) {
        this.emptyMessageView = messageView;
    }

    /**
     * Works only after onViewCreated has created recyclerViews; called earlier, it throws
     * NullPointerException.
     */
    protected void addRecyclerView(RecyclerView recyclerView) {
        recyclerViews.add(recyclerView);
    }

    protected void setupContentListView(List<ContentItem> items, ContentKind category,
                                        RecyclerView recyclerView) {
        // An empty item list always leads to the empty state; see bindContentList.
        boolean isEmpty = items.isEmpty();
        bindContentList(items, category, recyclerView, isEmpty);
    }

    protected void bindContentList(List<ContentItem> items, ContentKind category,
                          RecyclerView recyclerView, boolean isEmpty) {
        // Either shows the category's empty-state message, leaving the recycler view's adapter
        // untouched, or shows all lists and attaches a new adapter over items. The adapter keeps
        // the given list object itself, so later removals through it change this list.
        if (isEmpty) {
            updateEmptyMessage(category);
        } else {
            showContentList(category);
            InContentAdapter adapter = new InContentAdapter(items);
            attachAdapter(adapter, recyclerView);
        }
    }

    protected void attachAdapter(InContentAdapter adapter, RecyclerView recyclerView) {
        // The adapter is recorded before it is attached, then the oldest entries are dropped from
        // the front while adapters outnumber recycler views. For example, with one view registered
        // and a second adapter just added, the loop starts at i = 1 with two adapters, removes the
        // first one and stops with one left.
        contentAdapters.add(adapter);
        recyclerView.setAdapter(adapter);
        for (int i = recyclerViews.size(); i < contentAdapters.size(); i++) {
            if (contentAdapters.size() > recyclerViews.size()) {
                contentAdapters.remove(0);
            }
        }
    }

    /**
     * Hides every registered recycler view and shows the empty message, choosing its text from
     * hasContent. For NoteBook, the parent LinearLayout is shown as well. With no notebook, it
     * gets the common background and a centered 20dip closed message. With an empty notebook, it
     * turns transparent and shows two left-aligned lines at 16dip. Other kinds only switch between
     * the closed text and the ZERO03 text, keeping the size and gravity already set.
     */
    private void updateEmptyMessage(ContentKind category) {
        int textId;
        boolean hasContent = hasContent(category);

        for(int i = 0;i < recyclerViews.size();i++){
            recyclerViews.get(i).setVisibility(View.GONE);
        }

        emptyMessageView.setVisibility(View.VISIBLE);

        switch (category) {
            case NoteBook: {
                LinearLayout emptyArea = ((LinearLayout) emptyMessageView.getParent());
                emptyArea.setVisibility(View.VISIBLE);

                if (hasContent == false) {
                    emptyArea.setBackgroundResource(R.color.in_common_backgroud_color);
                    textId = R.string.IN0500_CONTENT_MESSAGE_CLOSE;
                    emptyMessageView.setText(getString(textId));
                    emptyMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                    emptyMessageView.setGravity(Gravity.CENTER);

                } else {
                    emptyArea.setBackgroundResource(R.drawable.transparent_background);
                    emptySubMessageView.setVisibility(View.VISIBLE);
                    textId = R.string.IN0500_CONTENT_MESSAGE_ZERO01;
                    emptyMessageView.setText(getString(textId));
                    emptyMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                    emptyMessageView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    textId = R.string.IN0500_CONTENT_MESSAGE_ZERO02;
                    emptySubMessageView.setText(getString(textId));
                }

                break;
            }
            default:{
                if (hasContent == false) {
                    textId = R.string.IN0500_CONTENT_MESSAGE_CLOSE;
                } else {
                    textId = R.string.IN0500_CONTENT_MESSAGE_ZERO03;
                }

                emptyMessageView.setText(getString(textId));

                break;
            }
        }
    }

    protected void setEmptySubMessageView(TextView messageView) {
        this.emptySubMessageView = messageView;
    }

    private void showContentList(ContentKind category) {

        // Reverses updateEmptyMessage: it hides the message and shows every recycler view. For
        // NoteBook, emptySubMessageView must be set, or the GONE call below throws.
        emptyMessageView.setVisibility(View.GONE);

        for(int i = 0;i < recyclerViews.size();i++){
            recyclerViews.get(i).setVisibility(View.VISIBLE);
        }

        switch (category) {
            case NoteBook: {
                // These casts assume the empty message sits in a LinearLayout whose parent is a
                // FrameLayout. The frame gets the common background, while the empty area turns
                // white and is hidden.
                FrameLayout frameLayout = ((FrameLayout) emptyMessageView.getParent().getParent());
                LinearLayout emptyArea = ((LinearLayout) emptyMessageView.getParent());

                frameLayout.setBackgroundResource(R.color.in_common_backgroud_color);
                emptyArea.setBackgroundResource(R.color.common_white);
                emptyArea.setVisibility(View.GONE);
                emptySubMessageView.setVisibility(View.GONE);
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Prepares each registered recycler view for use inside a nested scroll container: fixed size,
     * nested scrolling off, twenty cached item views and a fresh vertical LinearLayoutManager.
     * Setting a new layout manager makes the view lay out its items again.
     */
    protected void showActionDialog() {
        Context context = getContext();

        for(int i = 0;i < recyclerViews.size();i++){
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerViews.get(i).setHasFixedSize(true);

            //set to false to use RV in NestedScrollView
            recyclerViews.get(i).setNestedScrollingEnabled(false);
            // Keeps up to twenty off-screen rows bound, so scrolling back to them does not bind
            // their WebViews again.
            recyclerViews.get(i).setItemViewCacheSize(20);

            // use a linear layout manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            recyclerViews.get(i).setLayoutManager(linearLayoutManager);
        }

    }

    /**
     * 1400 and 1401 select which dialog ConfirmDialogFragment builds. 1402 is handled in
     * onActivityResult. 1831 tags the notebook registration activity, whose result can start
     * startAiafTransaction.
     */
    private static final int REQUEST_CODE_FDR = 1400;
    private static final int REQUEST_CODE_REGISTER_NOTEBOOK_ERROR = 1401;
    private static final int REQUEST_CODE_VIEW_DETAIL = 1402;
    private static final int RC_REGISTER_NOTEBOOK = 1831;

    /**
     * Selection made by the last favorite tap. startNotebookRegistration and the later result
     * handling read these fields, so a second tap before the result arrives overwrites them.
     */
    private int selectedPosition;
    private ContentItem selectedContent;
    private Button selectedFavoriteButton;

    /**
     * Asks for confirmation before a registered item is sent again with request type "2". The
     * dialog's OK button calls startNotebookRegistration.
     */
    private void startFdrTransaction() {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setRequestCode(REQUEST_CODE_FDR);
        fragment.setParentFragment(this);
        fragment.show(getFragmentManager(), "");
    }

    /**
     * Marks the matching notebook entry with flag "2", then removes every entry with flag "2".
     * It matches by policySeq when that is set, otherwise by the content title, the product name
     * that updateByCode compares (as In0800 does). Returns true when the notebook is left empty,
     * and false when there is no notebook.
     */
    private boolean removeNotebookEntry(ContentItem item) {
        boolean isEmpty = false;
        NotebookList notes = AppState.getNotebook();
        if (notes != null) {
            if (item.subtitle == null || item.subtitle.isEmpty()) {
                notes.updateByCode(item.description, "2");
            } else {
                notes.updateByKey(item.subtitle, "2");
            }

            ArrayList<ItemDetail> entries = notes.getItems();
            for(int i = 0; i < entries.size(); ++ i) {
                if (entries.get(i).getFlag().equals("2")) {
                    // Decrementing i after a removal re-examines the index the next entry shifted
                    // into. With flags 2, 2, 1, both leading entries are removed and the entry
                    // flagged 1 stays.
                    entries.remove(i--);
                }
            }

            isEmpty = entries.isEmpty();

            // Stores the filtered list back into the notebook held by AppState.
            AppState.getNotebook().setItems(entries);
        }

        return isEmpty;
    }

    /**
     * Creates the notebook if needed. It first tries to reset an existing entry to flag "1".
     * Only when no entry matches does it build a new one and put it at the front.
     */
    private void addNotebookEntry(ContentItem item) {
        NotebookList notes = AppState.getNotebook();
        // A missing notebook is first created empty and stored in AppState, so the lookups below
        // always run on an object.
        if (notes == null) {
            notes = new NotebookList ();
            notes.setItems(new ArrayList<ItemDetail>());
            AppState.setNotebook(notes);
        }

        if (notes != null) {
            boolean noMatch;
            // The lookup key mirrors removeNotebookEntry: subtitle when present, description
            // otherwise. A found entry only gets its flag reset, so no duplicate is added.
            if (item.subtitle != null && !item.subtitle.isEmpty()) {
                noMatch = !notes.updateByKey(item.subtitle, "1");
            } else {
                noMatch = !notes.updateByCode(item.description, "1");
            }

            if (noMatch) {
                ArrayList<ItemDetail> entries = notes.getItems();
                NotebookList recentNotes = new NotebookList();

                ItemDetail detail = new ItemDetail();

                detail.setTitle(item.title);
                detail.setDate2(item.subtitle);
                detail.setTime2("1");
                String subtype;
                // The item kind becomes a subtype code stored in memo2: SuggestCamp and Camp give
                // "1", Column "2", Howto "3", and any other kind "4".
                switch (item.kind) {
                    case SuggestCamp:
                    case Camp: {
                        subtype = "1";
                        break;
                    }
                    case Column: {
                        subtype = "2";
                        break;
                    }
                    case Howto: {
                        subtype = "3";
                        break;
                    }
                    default: {
                        subtype = "4";
                        break;
                    }
                }

                detail.setMemo2(subtype);

                // Fields move across without conversion: startDate becomes the product code and
                // description the product name. amount, rate, note, imageUrl and url fill note,
                // memo, remark, status and detail page URL in that order.
                detail.setProductCode(item.startDate);
                detail.setProductName(item.description);
                detail.setNote(item.amount);
                detail.setMemo(item.rate);
                detail.setRemark(item.note);
                detail.setStatus(item.imageUrl);
                detail.setDetailPageUrl(item.url);
                detail.setFlag("1");

                // The new entry goes to index 0 of the list the notebook returned, so the newest
                // registration comes first.
                entries.add(0, detail);
                recentNotes.setItems(entries);
            }
        }
    }

    /**
     * Shows the registration error dialog through a transaction committed with state loss allowed.
     * It is called from onActivityResult, and this way the commit does not throw if the fragment's
     * state has already been saved.
     */
    private void showRegisterNotebookDialog() {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setRequestCode(REQUEST_CODE_REGISTER_NOTEBOOK_ERROR);
        fragment.setParentFragment(this);

        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(fragment, null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Sends the selected item to the registration activity. The request type is "2" when the item
     * is already registered (badge "1") and "1" otherwise. The camp code and policy seq are added
     * only when non-empty; the contents id is always added, even when null. badge must be
     * non-null, which holds because the tap listener is installed only for non-empty badges. The
     * outcome comes back in onActivityResult under RC_REGISTER_NOTEBOOK.
     */
    private void startNotebookRegistration() {
        String requestType = "1";
        if (selectedContent.badge.equals("1")) {
            requestType = "2";
        }

        Bundle params = new Bundle();

        if (selectedContent.title != null && !selectedContent.title.isEmpty()) {
            params.putString("KEY_REGNOTEBOOK_CAMP_CD", selectedContent.title);
        }

        if (selectedContent.subtitle != null && !selectedContent.subtitle.isEmpty()) {
            params.putString("KEY_REGNOTEBOOK_POLICY_SEQ", selectedContent.subtitle);
        }

        params.putString("KEY_REGNOTEBOOK_CONTENTS_ID", selectedContent.startDate);
        params.putString("KEY_REGNOTEBOOK_RGST_TYPE", requestType);

        startCommActivity(RC_REGISTER_NOTEBOOK, params, true);
    }

    /**
     * Shows an item image inside a WebView. A valid URL is wrapped into HTML by buildBannerHtml;
     * anything else, including an empty string, shows the bundled failure image instead.
     * ProgressChromeClient receives progressArea along with the context.
     */
    private void loadContentWebView(WebView webView, ViewGroup progressArea,
                                    String url, ContentKind category) {

        setupWebView(webView);

        webView.setWebChromeClient(new ProgressChromeClient(getContext(), progressArea));

        // set html content with image
        String htmlData;
        if (URLUtil.isValidUrl(url)) {
            htmlData = ContentItem.buildBannerHtml(url, category);
        } else {
            htmlData = ContentItem.buildBannerHtml("file:///android_asset/in_content_failure.png", null);
        }

        // 0x00000000 is fully transparent, so the row's own background shows around the image.
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.loadDataWithBaseURL("", htmlData, "text/html", "utf\u22128", null);
    }

    /**
     * Dialog whose content depends on requestCode. Both requestCode and the parent fragment must
     * be set before the dialog is shown, because its buttons call back into that parent.
     */
    static public class ConfirmDialogFragment extends androidx.fragment.app.DialogFragment {

        private int requestCode;
        private InBaseFragment parentFragment;

        public void setRequestCode(int code) {
            requestCode = code;
        }

        public void setParentFragment(InBaseFragment fragment) {
            parentFragment = fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DebugLog.logEnter();
            androidx.fragment.app.FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            DialogInterface.OnClickListener negativeListener;
            DialogInterface.OnClickListener positiveListener;
            BaseActivity.SearchKeyBlocker keyBlocker = new BaseActivity.SearchKeyBlocker();

            // For REQUEST_CODE_FDR, the labels are swapped relative to the button roles. The
            // positive button reads Cancel and only closes the dialog, while the negative button
            // reads OK and runs startNotebookRegistration.
            switch(requestCode) {
                case REQUEST_CODE_FDR: {
                    builder.setTitle(R.string.CONFIRM);
                    builder.setMessage(R.string.IN0510_MSG01);

                    negativeListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.logEnter();
                            parentFragment.startNotebookRegistration();
                        }
                    };

                    positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which){
                            DebugLog.logEnter();
                        }
                    };

                    builder.setPositiveButton(R.string.CANCEL, null);
                    builder.setNegativeButton(R.string.OK, negativeListener);
                    break;
                }
                // Registration error: a single OK button that only closes the dialog.
                case REQUEST_CODE_REGISTER_NOTEBOOK_ERROR: {
                    builder.setTitle(R.string.ERROR);
                    builder.setMessage(R.string.IN0520_MSG01);

                    positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.logEnter();
                        }
                    };

                    builder.setPositiveButton(R.string.OK, null);
                    break;
                }
                // Any other code gets the plain DialogFragment dialog, which skips the cancelable
                // and key-listener settings below.
                default:{
                    return super.onCreateDialog(savedInstanceState);
                }
            }

            builder.setCancelable(true);
            builder.setOnKeyListener(keyBlocker);

            return builder.create();
        }
    }

    /**
     * Applies a finished registration change locally. A registered item (badge "1") is removed
     * from the notebook and flagged "2"; an unregistered one is added and flagged "1". Items with
     * a subtitle update the suggest section by key and the camp list. The others use startDate as
     * a code and update the suggest section by code, the column data and the how-to data. The
     * updated objects, null ones included, are written back to the account profile.
     */
    private void startAiafTransaction() {
        String targetFlag = "2";
        String targetKey = selectedContent.subtitle;
        boolean isEmpty = false;
        if (targetKey != null && !targetKey.isEmpty()) {
            if (selectedContent.badge.equals("1")) {
                isEmpty = removeNotebookEntry(selectedContent);
            } else {
                addNotebookEntry(selectedContent);
                targetFlag = "1";
            }

            if (AppState.getCallbacks() != null) {
                Section section = AppState.getCallbacks().getSuggestData();
                CampList camps = AppState.getCallbacks().getCampData();
                if (section != null) {
                    section.updateFlagByKey(targetKey, targetFlag);
                }
                if (camps != null) {
                    camps.updateFlag(targetKey, targetFlag);
                }
                AppState.getCallbacks().setSuggestData(section);
                AppState.getCallbacks().setCampData(camps);
            }
        } else {
            targetKey = selectedContent.startDate;
            if (selectedContent.badge.equals("1")) {
                isEmpty = removeNotebookEntry(selectedContent);
            } else {
                addNotebookEntry(selectedContent);
                targetFlag = "1";
            }

            if (AppState.getCallbacks() != null) {
                Section section = AppState.getCallbacks().getSuggestData();
                FormData columns = AppState.getCallbacks().getColumnData();
                HowtoCategories categories = AppState.getCallbacks().getHowtoData();
                if (section != null) {
                    section.updateFlagByCode(targetKey, targetFlag);
                }
                if (columns != null) {
                    columns.updateFlag(targetKey, targetFlag);
                }
                if (categories != null) {
                    categories.updateFlag(targetKey, targetFlag);
                }
                AppState.getCallbacks().setSuggestData(section);
                AppState.getCallbacks().setColumnData(columns);
                AppState.getCallbacks().setHowtoData(categories);
            }
        }

        // A NoteBook item whose removal emptied the notebook posts AppFlags on the default
        // EventBus instead of touching the adapters. Otherwise every adapter is given the same
        // position: NoteBook rows are removed, other rows get the new favorite state, and then the
        // sibling tabs are refreshed.
        if (selectedContent.kind.equals(ContentKind.NoteBook) && isEmpty) {
            EventBus bus = EventBus.getDefault();
            bus.post(new AppFlags());
        } else {
            if (selectedContent.kind.equals(ContentKind.NoteBook) && !isEmpty) {
                for (int i = 0; i < contentAdapters.size(); i ++ ) {
                    contentAdapters.get(i).removeMatchingContent(selectedPosition,
                            selectedContent.subtitle, selectedContent.startDate);
                }

            } else {
                for (int i = 0; i < contentAdapters.size(); i ++ ) {
                    contentAdapters.get(i).updateMatchingFavorite(selectedPosition, targetFlag,
                            selectedContent.subtitle, selectedContent.startDate);
                }
            }

            refreshTabFragments(selectedContent.kind);
        }
    }

    /**
     * Finds the pager tabs by the tag FragmentPagerAdapter gives them (position 0 as In0500, 1 as
     * In0400, 2 as In0300) and calls showActionDialog on those that show the changed kind.
     * SuggestHowtoColumn reaches In0400; the camp, column and how-to kinds reach In0300; both then
     * reach In0500 after the switch. NoteBook calls In0300 and In0400, then falls into default and
     * returns before In0500. Banner, Qstnnae and other kinds return at once. Every tab reached
     * here must exist, or the call throws.
     */
    private void refreshTabFragments(ContentKind category) {

        In0300 in0300 = (In0300)getFragmentManager().findFragmentByTag("android:switcher:" +
                R.id.tab_viewpager + ":" + String.valueOf(2));

        In0400 in0400 = (In0400)getFragmentManager().findFragmentByTag("android:switcher:" +
                R.id.tab_viewpager + ":" + String.valueOf(1));

        In0500 in0500 = (In0500)getFragmentManager().findFragmentByTag("android:switcher:" +
                R.id.tab_viewpager + ":" + String.valueOf(0));

        switch (category) {
            case SuggestHowtoColumn:{
                in0400.showActionDialog();
                break;
            }
            case SuggestCamp:
            case Column:
            case Camp:
            case Howto: {
                in0300.showActionDialog();
                break;
            }
            case NoteBook: {
                in0300.showActionDialog();
                in0400.showActionDialog();
            }
            default: {
                return;
            }
        }

        in0500.showActionDialog();
    }

    /**
     * URLs the helper marks for outside opening go to an ACTION_VIEW intent in a new task; all
     * others open in Br0100 with a title chosen by kind. SuggestHowtoColumn gets the column title
     * for code "2", the how-to title for "3", and an empty title otherwise.
     */
    private void openContentLink(ContentItem item) {
        String title = "";

        if (AppState.getHelper().opensOutside(item.url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        switch (item.kind) {
            case SuggestCamp:
            case Camp:
            case Banner: {
                title = getString(R.string.WEBVIEW_IN0400_TITLE);
                break;
            }
            case SuggestHowtoColumn: {
                if ("2".equals(item.code)) {
                    title = getString(R.string.WEBVIEW_IN0300_TITLE_01);
                } else if ("3".equals(item.code)) {
                    title = getString(R.string.WEBVIEW_IN0300_TITLE_03);
                }
                break;
            }
            case Column: {
                title = getString(R.string.WEBVIEW_IN0300_TITLE_01);
                break;
            }
            case Qstnnae: {
                title = getString(R.string.WEBVIEW_IN0300_TITLE_QSTNNAE);
                break;
            }
            case Howto: {
                title = getString(R.string.WEBVIEW_IN0300_TITLE_03);
                break;
            }
            case NoteBook: {
                title = getString(R.string.WEBVIEW_IN0500_TITLE);
                break;
            }
        }

        Br0100.launch(getActivity(), title, item.url, true, 10001);
    }

    /**
     * Adapter over one list of ContentItems owned by the caller, whose view type is the item
     * kind's ordinal so each kind can get its own row layout. As an inner class, it calls the
     * fragment's dialog and navigation methods and writes the fragment's selection fields
     * directly.
     */
    class InContentAdapter extends RecyclerView.Adapter<InContentAdapter.ViewHolder> {

        private List<ContentItem> contents;

        public InContentAdapter(List<ContentItem> contents) {
            this.contents = contents;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the item's hashCode widened to long; RecyclerView consults it only
            // when stable ids are turned on.
            return contents.get(position).hashCode();
        }

        /**
         * Sets the badge at position and repaints the button stored by the last favorite tap, not
         * a button looked up by position. State "1" shows the registered image; any other state
         * shows the unregistered one.
         */
        public void setFavoriteState(int position, String state) {
            contents.get(position).badge = state;
            Button button = selectedFavoriteButton;
            int drawableId = R.drawable.in_notebook_unregistered;
            if (state.equals("1")) {
                drawableId = R.drawable.in_notebook_registered;
            }

            button.setBackgroundResource(drawableId);
        }

        /**
         * Removes the row only if the item currently at desiredPosition matches: by subtitle when
         * it has one, otherwise by a non-empty startDate equal to code. Every adapter receives the
         * same position, so adapters holding a different item there are left unchanged. A position
         * past the end is ignored.
         */
        public void removeMatchingContent(int desiredPosition, String key, String code) {
            if (desiredPosition >= contents.size()) {
                return;
            }

            ContentItem item = contents.get(desiredPosition);
            String targetKey = item.subtitle;
            if (targetKey != null && !targetKey.isEmpty()) {
                if (!item.subtitle.equals(key)) {
                    return;
                }
            } else if (item.startDate == null || item.startDate.isEmpty() || !item.startDate.equals(code)) {
                return;
            }

            removeContentAt(desiredPosition);
        }

        /**
         * Uses the same matching as removeMatchingContent, but updates the favorite state instead
         * of removing the row.
         */
        public void updateMatchingFavorite(int desiredPosition, String state, String key, String code) {
            if (desiredPosition >= contents.size()) {
                return;
            }

            ContentItem item = contents.get(desiredPosition);
            String targetKey = item.subtitle;
            if (targetKey != null && !targetKey.isEmpty()) {
                if (!item.subtitle.equals(key)) {
                    return;
                }
            } else if (item.startDate == null || item.startDate.isEmpty() || !item.startDate.equals(code)) {
                return;
            }

            setFavoriteState(desiredPosition, state);
        }

        /**
         * After the removal, notifyItemRangeChanged rebinds the rows from index onward. This
         * refreshes the positions their tap listeners captured in bindViewHolder; without it, a
         * later tap would store a stale position.
         */
        public void removeContentAt(int index) {
            contents.remove(index);

            notifyItemRemoved(index);
            notifyItemRangeChanged(index, contents.size());
        }

        // Create new views (invoked by the layout manager)
        @Override
        public InContentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
            // create a new view
            ContentKind type = ContentKind.values()[viewType];
            // viewType is the ordinal from getItemViewType, mapped back to a kind. Qstnnae, Banner
            // and Category rows use their own layouts, and all other kinds use the WebView item
            // layout. Since layouts differ, a row can lack some of the bound views, and those
            // fields stay null.
            int layoutId = R.layout.in_content_webview_item;
            switch (type) {
                case Qstnnae: {
                    layoutId = R.layout.in_content_qstnnae_item;
                    break;
                }
                case Banner: {
                    layoutId = R.layout.in_content_banner_item;
                    break;
                }
                case Category: {
                    layoutId = R.layout.in_content_category_item;
                    break;
                }
            }

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);

            return new ViewHolder(view);
        }

        private void bindViewHolder(ViewHolder vh, ContentItem item, int position) {

            // A non-empty imageUrl is loaded as is. An empty one is loaded as "" when the row has
            // both image views, which fails the URL check and shows the failure image.
            if (!TextUtils.isEmpty(item.imageUrl) ) {
                loadContentWebView(vh.mContentListImage, vh.mContentProgressArea,
                        item.imageUrl, item.kind);
            } else if(vh.mContentListImage != null && vh.mContentProgressArea != null){
                loadContentWebView(vh.mContentListImage, vh.mContentProgressArea, "",
                        item.kind);
            }

            // Each text view is cleared when its value is empty, because a recycled row would
            // otherwise keep the previous item's text.
            if (!TextUtils.isEmpty(item.description) &&  vh.mContentTitle != null) {
                vh.mContentTitle.setText(item.description);
            } else if(vh.mContentTitle != null){
                vh.mContentTitle.setText("");
            }
            if (!TextUtils.isEmpty(item.amount) &&  vh.mContentDetail != null) {
                vh.mContentDetail.setText(item.amount);
            } else if(vh.mContentDetail != null){
                vh.mContentDetail.setText("");
            }
            if (!TextUtils.isEmpty(item.rate) &&  vh.mContentProvider != null) {
                vh.mContentProvider.setText(item.rate);
            }else if(vh.mContentProvider != null){
                vh.mContentProvider.setText("");
            }
            // note selects the badge image: "1" to "5" map to the new, near-the-end, limit, hot
            // and popularity marks. Any other value, or an empty note, hides the mark with
            // INVISIBLE, which keeps its space in the layout.
            if (!TextUtils.isEmpty(item.note) &&  vh.mContentMark != null) {
                vh.mContentMark.setVisibility(View.VISIBLE);
                if(item.note.equals("1")){
                    vh.mContentMark.setImageResource(R.drawable.in_content_mark_new);
                }
                else if(item.note.equals("2")){
                    vh.mContentMark.setImageResource(R.drawable.in_content_mark_neartheend);
                }
                else if(item.note.equals("3")){
                    vh.mContentMark.setImageResource(R.drawable.in_content_mark_limit);
                }
                else if(item.note.equals("4")){
                    vh.mContentMark.setImageResource(R.drawable.in_content_mark_hot);
                }
                else if(item.note.equals("5")){
                    vh.mContentMark.setImageResource(R.drawable.in_content_mark_popularity);
                }
                else{
                    vh.mContentMark.setVisibility(View.INVISIBLE);
                }
            } else if(vh.mContentMark != null){
                vh.mContentMark.setVisibility(View.INVISIBLE);
            }
            // The favorite button is painted and made tappable only when badge is non-empty. A tap
            // records the position, item and button for the later result. Registered items go
            // through the confirmation dialog first; unregistered ones start registration at once.
            if (!TextUtils.isEmpty(item.badge) &&  vh.mContentFavorite != null) {
                if (item.badge.equals("1")) {
                    vh.mContentFavorite.setBackgroundResource(R.drawable.in_notebook_registered);
                } else {
                    vh.mContentFavorite.setBackgroundResource(R.drawable.in_notebook_unregistered);
                }

                vh.mContentFavoriteLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        selectedContent = item;
                        selectedFavoriteButton = vh.mContentFavorite;
                        if (item.badge.equals("1")) {
                            startFdrTransaction();
                        } else {
                            startNotebookRegistration();
                        }
                    }
                });
            }

            // A tap anywhere in the content area opens the item's link. The WebView consumes every
            // touch and turns each ACTION_UP into a click on the area, so touching the image acts
            // like touching the row.
            if (vh.mContentArea != null) {
                vh.mContentArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContentLink(item);
                    }
                });

                if (vh.mContentListImage != null) {
                    vh.mContentListImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                vh.mContentArea.performClick();
                            }
                            return true;
                        }
                    });
                }
            }

            // Banner rows replace that touch listener, since a view keeps only one, with a
            // listener that opens the link directly on ACTION_UP.
            if (item.kind.equals(ContentKind.Banner)) {
                if (vh.mContentListImage != null) {
                    vh.mContentListImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                openContentLink(item);
                            }
                            return true;
                        }
                    });
                }
            }

            // Expiration labels show only for category "2". There, endDate "1" gives TXT02 and any
            // other value gives TXT01, so endDate must not be null in that case. Other or empty
            // categories hide both views with GONE; the else branch assumes mContentExpiration
            // exists whenever the text view does.
            if (!TextUtils.isEmpty(item.category) && vh.mContentExpirationText != null && vh.mContentExpiration != null){
                if (item.category.equals("2")) {
                    if(item.endDate.equals("3")){
                        vh.mContentExpirationText.setText(getString(R.string.IN_CONTENT_EXPIRATION_TXT01));
                    }else if(item.endDate.equals("2")){
                        vh.mContentExpirationText.setText(getString(R.string.IN_CONTENT_EXPIRATION_TXT01));
                    }else if(item.endDate.equals("1")){
                        vh.mContentExpirationText.setText(getString(R.string.IN_CONTENT_EXPIRATION_TXT02));
                    }else{
                        vh.mContentExpirationText.setText(getString(R.string.IN_CONTENT_EXPIRATION_TXT01));
                    }

                    vh.mContentExpirationText.setVisibility(View.VISIBLE);
                    vh.mContentExpiration.setVisibility(View.VISIBLE);
                }else{
                    vh.mContentExpirationText.setVisibility(View.GONE);
                    vh.mContentExpiration.setVisibility(View.GONE);
                }
            }else if(vh.mContentExpirationText != null){
                vh.mContentExpirationText.setVisibility(View.GONE);
                vh.mContentExpiration.setVisibility(View.GONE);
            }

            // With a body, the label shows it. Column, Howto, and SuggestHowtoColumn with code "2"
            // or "3" get their colored background and return here, skipping the blanking block
            // below. SuggestHowtoColumn with any other code breaks out and is blanked below.
            if (!TextUtils.isEmpty(item.body) && vh.mCategoryNameView != null) {
                vh.mCategoryNameView.setText(item.body);
                vh.mCategoryNameView.setVisibility(View.VISIBLE);
                switch (item.kind) {
                    case Column: {
                        vh.mCategoryNameView.setBackgroundResource(R.drawable.in_category_radius_colum);
                        return;
                    }
                    case Howto: {
                        vh.mCategoryNameView.setBackgroundResource(R.drawable.in_category_radius_howto);
                        return;
                    }
                    case SuggestHowtoColumn: {
                        if ("2".equals(item.code)) {
                            vh.mCategoryNameView.setBackgroundResource(R.drawable.in_category_radius_colum);
                            return;
                        } else if ("3".equals(item.code)) {
                            vh.mCategoryNameView.setBackgroundResource(R.drawable.in_category_radius_howto);
                            return;
                        }
                        break;
                    }
                }
            } else if(vh.mCategoryNameView != null) {
                // Without a body, kinds other than the three column/how-to kinds hide the label
                // with GONE. Those three are left to the block below.
                switch (item.kind) {
                    case SuggestHowtoColumn:
                    case Howto:
                    case Column: {
                        // 何もしない
                        break;
                    }
                    default:{
                        vh.mCategoryNameView.setText("");
                        vh.mCategoryNameView.setVisibility(View.GONE);
                        break;
                    }
                }
            }
            // column and how-to items keep an empty, invisible category label
            if (vh.mCategoryNameView != null) {
                switch (item.kind) {
                    case SuggestHowtoColumn:
                    case Howto:
                    case Column: {
                        vh.mCategoryNameView.setText(" ");
                        vh.mCategoryNameView.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(InContentAdapter.ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            ContentItem item = contents.get(position);
            // Passes the position as it is at bind time; the listeners set in bindViewHolder
            // capture this value.
            bindViewHolder(holder, item, position);

        }

        @Override
        public int getItemViewType(int position) {
            // Returns the kind's ordinal, which onCreateViewHolder maps back with
            // ContentKind.values(). Both sides read the same enum order.
            return contents.get(position).kind.ordinal();
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return contents.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Holds the row's views, bound by ButterKnife from the annotated ids. Fields whose id
             * is absent from the row's layout stay null.
             */
            View itemView;

            @BindView(R.id.IN_CONTENT_LIST_IMAGE)
            WebView mContentListImage;
            @BindView(R.id.IN_CONTENT_PROGRESS_AREA)
            ViewGroup mContentProgressArea;
            @BindView(R.id.IN_CONTENT_TITLE)
            TextView mContentTitle;
            @BindView(R.id.IN_CONTENT_DETAIL)
            TextView mContentDetail;
            @BindView(R.id.IN_CONTENT_PROVIDER)
            TextView mContentProvider;
            @BindView(R.id.IN_CONTENT_MARK)
            ImageView mContentMark;
            @BindView(R.id.IN_CONTENT_FAVORITE)
            Button mContentFavorite;
            @BindView(R.id.IN_CONTENT_FAVORITE_LAYOUT)
            LinearLayout mContentFavoriteLayout;
            @BindView(R.id.IN_CONTENT_AREA)
            LinearLayout mContentArea;
            @BindView(R.id.IN_CONTENT_EXPIRATION)
            TextView mContentExpiration;
            @BindView(R.id.IN_CONTENT_EXPIRATION_TEXT)
            TextView mContentExpirationText;
            @BindView(R.id.IN_CONTENT_CATEGORY_NAME)
            TextView mCategoryNameView;

            public ViewHolder(View v) {
                super(v);

                itemView = v;
                ButterKnife.bind(this, itemView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        switch (requestCode) {
            case RC_REGISTER_NOTEBOOK: {
                // Registration results: -10 shows error -1, which finishes the activity. -4 does
                // nothing, 0 applies the change through startAiafTransaction, and any other code
                // shows the registration error dialog.
                if (resultCode == -10) {
                    showErrorDialog(requestCode, -1);
                } else if (resultCode != -4) {
                    if (resultCode == 0) {
                        startAiafTransaction();
                    } else {
                        showRegisterNotebookDialog();
                    }
                }

                break;
            }
            case REQUEST_CODE_VIEW_DETAIL: {
                // Detail result 9003 stops here, and 9005 refreshes the tabs as for a column
                // change.
                switch (resultCode) {
                    case 9003: {
                        return;
                    }
                    case 9005: {
                        refreshTabFragments(ContentKind.Column);
                        return;
                    }
                    default: {
                        break;
                    }
                }
                // Other detail results fall through to default with the request code rewritten to
                // 10001, the code Br0100 is launched with, before the base class handles them.
                requestCode = 10001;
            }
            default:{
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View v, Bundle saved) {

        super.onViewCreated(v, saved);

        // Both lists are created here, before ButterKnife binds the view, so the registration
        // methods work only from this point on. Each new view gets fresh empty lists, which drops
        // the entries of the previous view.
        recyclerViews = new ArrayList<>();
        contentAdapters = new ArrayList<>();

        ButterKnife.bind(this,v);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        EventBus bus = EventBus.getDefault();
        // Unregisters this fragment from the default EventBus when its view is destroyed.
        bus.unregister(this);
    }
}
