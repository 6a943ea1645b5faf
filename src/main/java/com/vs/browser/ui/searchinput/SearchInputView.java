/*
 * Implements the search input bar with its suggestion list. Typing drives a TextWatcher that
 * toggles the go, cancel and clear buttons and, after a 500 ms delay through SearchHandler, asks
 * the current SuggestionSource for suggestions; results arrive in onSuggestionsLoaded and replace
 * the list, while an empty box shows stored search history instead. Searches and cancels go to the
 * SearchCallback set by init, which must be called before any search can be delivered. A global
 * layout listener watches the visible window height to show the URL helper row when the keyboard
 * appears. Two popups, an engine chooser and a clipboard menu, are built on demand, and release
 * must be called to stop pending work.
 */
package com.vs.browser.ui.searchinput;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.onbibi.browser.R;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;
import com.vs.browser.database.SearchHistory;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.searchengine.SearchEngine;
import com.vs.browser.ui.homeview.searchbar.SearchEngineSimpleChooseView;
import com.vs.browser.ui.searchinput.suggestion.BaiduSuggestionSource;
import com.vs.browser.ui.searchinput.suggestion.DefaultSuggestionSource;
import com.vs.browser.ui.searchinput.suggestion.SuggestionCallback;
import com.vs.browser.ui.searchinput.suggestion.SuggestionSource;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.AssetReader;
import com.vs.commontools.utils.ClipboardUtils;
import com.vs.commontools.utils.DensityUtil;
import com.vs.commontools.utils.ThreadUtils;
import com.vs.commontools.utils.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchInputView extends RelativeLayout implements View.OnClickListener,
        SuggestionCallback {

    private Context context;
    private SearchCallback callback;
    private UrlSuggestionAdapter suggestionAdapter;
    private SuggestionSource suggestionSource;
    private PopupWindow suggestionPopup;
    private PopupWindow enginePopup;
    /**
     * Posts what=0 messages carrying the trimmed text; every removeMessages(0) call in this class
     * cancels the scheduled suggestion request.
     */
    private SearchHandler handler = new SearchHandler(this);
    // avoid perform suggestion when recover url
    private boolean skipNextSuggestion = false;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Despite the name, holds the last recorded visible window frame height, not the keyboard's
     * height; 0 means no layout has been measured yet.
     */
    private int keyboardHeight;

    private int textColor;
    private int hintColor;
    private int suggestionTextColor;

    /**
     * Set by the clipboard menu's pickup action so the next long press skips the menu and falls
     * through to the EditText's own handling.
     */
    private boolean skipLongClick;

    /**
     * Name of the engine whose icon was last applied by updateEngineIcon, used to skip redundant
     * icon loads.
     */
    private String currentEngine;

    private View toolbarLayout;
    private View inputContainer;
    private UrlInputHelperView urlHelper;
    private EditText urlEditText;
    private View clearButton;
    private TextView goButton;
    private TextView cancelButton;

    private ImageView engineIcon;

    private RecyclerView suggestionList;

    private View historyFooter;

    public SearchInputView(Context context) {
        this(context, null);
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Fallback colours, used by applyTheme whenever a custom theme reports a default text
        // colour of 0.
        textColor = ContextCompat.getColor(context, R.color.bd);
        hintColor = ContextCompat.getColor(context, R.color.c6);
        suggestionTextColor = ContextCompat.getColor(context, R.color.ak);

        LayoutInflater.from(context).inflate(R.layout.f2, this);

        // bind field
        bindViews();
        // set listener
        bindListeners();
        // suggestion list
        setupSuggestionList();
        // load history
        loadSearchHistory();
        // initialize suggestion source
        chooseSuggestionSource();
    }

    /**
     * Wires the list to an adapter, turns a tapped row into a search with that row's title, and
     * makes the history footer wipe stored history and empty the list.
     */
    private void setupSuggestionList() {
        suggestionAdapter = new UrlSuggestionAdapter(context, R.layout.d4);

        suggestionList.setLayoutManager(new LinearLayoutManager(context));
        suggestionList.setHasFixedSize(true);
        suggestionList.setAdapter(suggestionAdapter);

        suggestionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    List<SuggestionItem> items = adapter.getData();
                    // Guards against positions outside the current data list; any exception in the
                    // lookup is swallowed so a stale tap does nothing.
                    if(position < items.size()) {
                        SuggestionItem item = items.get(position);
                        doSearch(item.getTitle());
                    }
                }catch (Exception e){
                }
            }
        });

        historyFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDataProvider.getInstance().getSearchHistory().clear();
                suggestionAdapter.setNewData(null);
                suggestionAdapter.removeAllFooterView();
            }
        });
    }

    /**
     * Picks one of three looks: night, a custom theme (non-null, not default and not user-added),
     * or the plain day look. In the custom branch a default text colour of 0 means "not set", so
     * the resource colours are used instead. Example: getDefaultTextColor returns 0, so both
     * buttons get textColor and the hint gets hintColor.
     */
    public void applyTheme(boolean night, ThemeInfo theme){
        if(night){
            toolbarLayout.setBackgroundResource(R.drawable.cz);
            inputContainer.setBackgroundResource(R.drawable.as);
            setBackgroundResource(R.color.b9);

            goButton.setTextColor(textColor);
            cancelButton.setTextColor(textColor);
            urlEditText.setHintTextColor(hintColor);

            // The adapter only uses this day colour when night mode is off; in night mode it keeps
            // its own night colour.
            suggestionAdapter.setDayTextColor(suggestionTextColor);
        }else if(theme != null && !theme.isDefault() && !theme.getUserAdd()){
            toolbarLayout.setBackgroundColor(theme.getToolbarColor());
            inputContainer.setBackgroundResource(R.drawable.at);
            setBackground(theme.getThemeDrawable(context));

            int defaultColor = theme.getDefaultTextColor();
            goButton.setTextColor(defaultColor == 0 ? textColor : defaultColor);
            cancelButton.setTextColor(defaultColor == 0 ? textColor : defaultColor);
            urlEditText.setHintTextColor(defaultColor == 0 ? hintColor : defaultColor);

            suggestionAdapter.setDayTextColor(defaultColor == 0 ? suggestionTextColor : defaultColor);
        }else{
            toolbarLayout.setBackgroundResource(R.drawable.cy);
            inputContainer.setBackgroundResource(R.drawable.ar);
            setBackgroundResource(R.color.b7);

            goButton.setTextColor(textColor);
            cancelButton.setTextColor(textColor);
            urlEditText.setHintTextColor(hintColor);

            suggestionAdapter.setDayTextColor(suggestionTextColor);
        }

        // Runs after setDayTextColor, and the adapter's setNightMode rebinds all rows, so the new
        // day colour shows at once.
        suggestionAdapter.setNightMode(night);
        urlHelper.setNightMode(night);
    }

    /*
     * load search history
     */
    private void loadSearchHistory(){
        // Each keyword becomes an item with a null subtitle and type 3, which the adapter draws
        // without a subtitle. The clear-history footer is attached only when there is at least one
        // entry; null or empty history clears both rows and footer.
        ArrayList<SearchHistory> history = AppDataProvider.getInstance().getSearchHistory().getAll();

        if(history != null && !history.isEmpty()){
            ArrayList<SuggestionItem> items = new ArrayList<>(history.size());
            for(SearchHistory searchHistory:history){
                items.add(new SuggestionItem(searchHistory.getKeyword(), null, 3));
            }
            suggestionAdapter.setNewData(items);
            suggestionAdapter.setFooterView(historyFooter);
        }else{
            suggestionAdapter.setNewData(null);
            suggestionAdapter.removeAllFooterView();
        }
    }

    /*
     * make suggestion source
     */
    public void chooseSuggestionSource(){
        // Only the one literal engine name checked here gets its dedicated source; every other
        // engine uses DefaultSuggestionSource. Called again after the user picks an engine so
        // suggestions follow the new choice.
        if("Baidu".equals(AppDataProvider.getInstance().getSettings().getSearchEngine())){
            suggestionSource = new BaiduSuggestionSource(context);
        }else{
            suggestionSource = new DefaultSuggestionSource(context);
        }
    }

    /**
     * Stores the callback and fills the box. setText here fires the TextWatcher, so the go and
     * clear buttons appear and a suggestion request is scheduled, because skipNextSuggestion is
     * not set on this path. Empty text fires no change, so the clear button is hidden directly.
     */
    public void init(SearchCallback callback, String text){
        this.callback = callback;

        if(TextUtils.isEmpty(text)){
            clearButton.setVisibility(View.GONE);
        }else {
            // set text to edittext
            urlEditText.setText(text);
            urlEditText.selectAll();
        }
    }

    /**
     * Dropping the callback first means a late tap or suggestion result can no longer reach the
     * finished activity.
     */
    public void release(){
        callback = null;

        cancelPendingSearch();

        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /*
     * perform search
     */
    private void doSearch(String text){
        // The callback may be null after release; the keyboard is hidden either way.
        if(callback != null){
            callback.startSearch(text);
        }
        hideKeyboard();
    }

    /*
     * perform suggestion
     */
    public void loadSuggestions(String text){
        // cancel last search
        cancelPendingSearch();
        // Cancelling first clears both the queued message and the source's current request before
        // the new one starts. The source answers through onSuggestionsLoaded.
        suggestionSource.request(text, this);
    }

    @Override
    public void onSuggestionsLoaded(ArrayList<SuggestionItem> items) {
        // clear history view
        suggestionAdapter.removeAllFooterView();
        suggestionAdapter.setNewData(items);
    }

    public void cancelPendingSearch(){
        handler.removeMessages(0);
        // cancel current
        suggestionSource.cancel();
    }

    public void setCallback(SearchCallback callback){
        this.callback = callback;
    }

    private void bindViews(){
        toolbarLayout = findViewById(R.id.q8);
        inputContainer = findViewById(R.id.q6);
        urlHelper = findViewById(R.id.q5);
        urlEditText = findViewById(R.id.f5);
        clearButton = findViewById(R.id.q4);
        goButton = findViewById(R.id.by);
        cancelButton = findViewById(R.id.bx);
        engineIcon = findViewById(R.id.lm);
        suggestionList = findViewById(R.id.ko);

        // Inflated without a parent because it is attached to the adapter as a footer, not to this
        // layout.
        historyFooter = LayoutInflater.from(context).inflate(R.layout.es, null);
    }

    private void bindListeners(){
        clearButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        engineIcon.setOnClickListener(this);

        // UrlInputHelperView forwards this listener to each of its buttons, so the view passed in
        // is the tapped button and its label is inserted into the box.
        urlHelper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence text = ((TextView)view).getText();
                Editable editable = urlEditText.getEditableText();
                int start = urlEditText.getSelectionStart();
                int end = urlEditText.getSelectionEnd();
                int length = end - start;
                // no select?
                if(length <= 0) {
                    // With no selection, start is the caret and the label is inserted there, e.g.
                    // "abc" with caret at 3 plus ".com" gives "abc.com".
                    editable.insert(start, text);
                }else{
                    // Partial selection: insert after the selection, then delete it, so start and
                    // end still point at the selected text. Example: "abcde" with "bc"
                    // selected, insert ".com" at 3, giving "abc.comde". Deleting 1..3 then gives
                    // "a.comde".
                    if(length < editable.length()){
                        editable.insert(end, text);
                        editable.delete(start, end);
                    }else {
                        // The whole text is selected, so it is replaced outright: "abc" fully
                        // selected plus ".com" gives ".com".
                        editable.clear();
                        editable.append(text);
                    }
                }
            }
        });

        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input counts as empty, so "   " shows cancel and history rather
                // than go.
                String content = editable.toString().trim();
                if(content.length() == 0){
                    goButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);

                    // cancel perform suggestion
                    cancelPendingSearch();

                    loadSearchHistory();
                }else {
                    goButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);

                    // The flag is consumed by exactly one text change, the one caused by
                    // setSearchUrl, so restoring a URL does not fetch suggestions for it.
                    if(skipNextSuggestion) {
                        skipNextSuggestion = false;
                    }else {
                        // Dropping the earlier message before posting a new one debounces typing:
                        // only text left unchanged for 500 ms is requested.
                        handler.removeMessages(0);
                        Message message = handler.obtainMessage(0, content);
                        // delay suggestion
                        handler.sendMessageDelayed(message, 500);
                    }
                }
            }
        });

        urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action searches; the action id and key event are ignored, and
                // returning true consumes the action.
                String url = urlEditText.getEditableText().toString().trim();
                doSearch(url);
                return true;
            }
        });

        urlEditText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClick();
            }
        });
        // check keyboard show/hide
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the visible frame height with the last recorded one. A drop of more
                // than 200 px shows the helper row and a rise of more than 200 px hides it;
                // smaller changes leave both the record and the helper alone. Example: first
                // layout records 1920, then 1100 shows the helper, then 1920 hides it again.
                Rect rect = new Rect();
                getWindowVisibleDisplayFrame(rect);
                if(keyboardHeight == 0){
                    keyboardHeight = rect.height();
                }else{
                    int heightNow = rect.height();
                    if(heightNow != keyboardHeight) {
                        if(keyboardHeight - heightNow > 200) {
                            keyboardHeight = heightNow;
                            urlHelper.setVisibility(View.VISIBLE);
                        }else if(heightNow - keyboardHeight > 200){
                            keyboardHeight = heightNow;
                            urlHelper.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * hide soft input
     */
    private void hideKeyboard(){
        // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly in place.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(urlEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.showSoftInput(urlEditText, 0);
        }
    }

    /**
     * show engine chooser
     */
    private void showEngineChooser(){
        final SearchEngineManager manager = AppDataProvider.getInstance().getSearchEngineManager();
        List<SearchEngine> engines = manager.getEngines();

        // Without any engines there is nothing to choose, so no popup is shown.
        if(engines == null || engines.isEmpty()){
            return;
        }

        String currentEngine = AppDataProvider.getInstance().getSettings().getSearchEngine();

        SearchEngineSimpleChooseView engineChooseView = new SearchEngineSimpleChooseView(context);
        engineChooseView.setEngines(engines, currentEngine);

        engineChooseView.setOnChooseListener(new SearchEngineSimpleChooseView.OnChooseListener() {
            @Override
            public void onChoose(String newEngine) {
                // Saves the choice, rebuilds the suggestion source, swaps the icon and posts event
                // 260 before closing the popup. Closing the popup triggers its dismiss listener,
                // which brings the keyboard back.
                AppDataProvider.getInstance().getSettings().setSearchEngine(newEngine);
                chooseSuggestionSource();

                SearchEngine searchEngine = manager.findEngine(newEngine);
                if(searchEngine != null) {
                    setSearchEngineIcon(searchEngine.getSearchIcon());
                }

                // notify change
                EventBus.getInstance().post(new EventMessage(260));

                if(enginePopup != null) {
                    enginePopup.dismiss();
                }
            }
        });
        try {
            // close exist popup
            if(enginePopup != null && enginePopup.isShowing()){
                enginePopup.dismiss();
                enginePopup = null;
            }

            if (enginePopup == null || !enginePopup.isShowing()) {
                // Half the screen wide; height fits one item row per engine plus 20 dp, capped at
                // screen height. Example: 48 px rows, 5 engines and 20 dp equal to 60 px give 300
                // px.
                int width = DensityUtil.getScreenWidth(context) / 2;
                int itemSize = (int) this.context.getResources().getDimension(R.dimen.f0);
                int height = Math.min(itemSize * engines.size() + DensityUtil.dp2px(context, 20.0F), DensityUtil.getScreenHeight(context));
                enginePopup = new PopupWindow(engineChooseView, width, height);
                enginePopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.a8));
                enginePopup.setAnimationStyle(R.style.ki);
                enginePopup.setOutsideTouchable(true);
                // Focusable together with outside-touchable lets a tap outside the popup close it.
                enginePopup.setFocusable(true);
                // resume soft input
                enginePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Delayed by 100 ms so the keyboard request comes after the popup has
                        // closed.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showKeyboard();
                            }
                        }, 100);
                    }
                });
                enginePopup.showAsDropDown(engineIcon);

                // hide keyboard
                hideKeyboard();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
     * change engine button
     */
    private void updateEngineIcon(){
        String engine = AppDataProvider.getInstance().getSettings().getSearchEngine();

        // Skips work when no engine is stored or its icon is already applied; the cached name
        // changes only when findEngine returns a match.
        if(engine == null || engine.equals(currentEngine)){
            return;
        }

        SearchEngineManager manager = AppDataProvider.getInstance().getSearchEngineManager();
        SearchEngine searchEngine = manager.findEngine(engine);
        if(searchEngine != null) {
            setSearchEngineIcon(searchEngine.getSearchIcon());
            // update
            currentEngine = searchEngine.getName();
        }
    }

    /*
     * handle long click
     */
    private boolean handleLongClick(){
        // Returning false lets the EditText run its own long-press handling, used by the pickup
        // action to reach the normal text selection.
        if(skipLongClick) {
            skipLongClick = false;
            return false;
        }else {
            String text = ClipboardUtils.getText(context);
            // The clipboard menu appears only when the clipboard holds non-empty text; otherwise
            // the default long press runs.
            if(!TextUtils.isEmpty(text)){
                // text from clipboard
                showLongPressMenu(text);
                return true;
            }else{
                return false;
            }
        }
    }

    /*
     * Clipboard menu shown on long press of the input box
     */
    private void showLongPressMenu(final String text) {
        // Builds a four-action menu for the clipboard text: edit pastes and selects it, search
        // pastes and searches it, pickup falls back to the normal long press, and copy puts the
        // current input on the clipboard.
        try {
            final View layout = LayoutInflater.from(context).inflate(R.layout.f3, null);
            final View editAction = layout.findViewById(R.id.j8);
            final View searchAction = layout.findViewById(R.id.j9);
            final View pickupAction =  layout.findViewById(R.id.lu);
            final View copyAction = layout.findViewById(R.id.dm);

            final String currentInput = urlEditText.getEditableText().toString().trim();
            // Pickup and copy act on existing input, so both are hidden when the trimmed box is
            // empty.
            if (TextUtils.isEmpty(currentInput)) {
                pickupAction.setVisibility(View.GONE);
                copyAction.setVisibility(View.GONE);
            }

            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (v == editAction) {
                            urlEditText.setText(text);
                            urlEditText.selectAll();
                        } else if (v == searchAction) {
                            urlEditText.setText(text);
                            doSearch(text);

                            // Hides the keyboard again after 100 ms, after focus changes following
                            // the paste have settled.
                            ThreadUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideKeyboard();
                                }
                            }, 100);
                        } else if (v == pickupAction) {
                            skipLongClick = true;
                            urlEditText.performLongClick();
                        } else if (v == copyAction) {
                            // Copies the input as it was when the menu opened, not any text typed
                            // since.
                            ClipboardUtils.copyText(context, currentInput);
                        }

                        // Every action closes the menu and clears the field, so the next long
                        // press builds a fresh one.
                        suggestionPopup.dismiss();
                        suggestionPopup = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            editAction.setOnClickListener(listener);
            searchAction.setOnClickListener(listener);
            pickupAction.setOnClickListener(listener);
            copyAction.setOnClickListener(listener);

            // A menu that is already showing is kept, and the new one built above is dropped.
            if (suggestionPopup == null || !suggestionPopup.isShowing()) {
                suggestionPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                suggestionPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.ci));
                suggestionPopup.setOutsideTouchable(true);
                suggestionPopup.setFocusable(true);
                suggestionPopup.showAsDropDown(urlEditText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSearchEngineIcon(String match){
        if(match != null && match.startsWith("assets://")){
            Bitmap bitmap = AssetReader.readBitmap(context, match.substring(9));
            engineIcon.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == goButton){
            String url = urlEditText.getEditableText().toString().trim();
            doSearch(url);
        }else if(view == cancelButton){
            // hide keyboard
            hideKeyboard();
            if(callback != null) {
                callback.cancelSearch();
            }
        }else if(view == clearButton){
            // Clearing fires the TextWatcher's empty branch, which cancels pending suggestions and
            // shows history again.
            urlEditText.getEditableText().clear();
        }else if(view == engineIcon){
            // select engine
            showEngineChooser();
        }
    }

    /**
     * Changes backgrounds only; unlike applyTheme it leaves button, hint and suggestion colours
     * alone.
     */
    public void setNightMode(boolean night){
        if(night){
            toolbarLayout.setBackgroundResource(R.drawable.cz);
            inputContainer.setBackgroundResource(R.drawable.as);
            setBackgroundResource(R.color.b9);
        }else{
            toolbarLayout.setBackgroundResource(R.drawable.cy);
            inputContainer.setBackgroundResource(R.drawable.ar);
            setBackgroundResource(R.color.b7);
        }
    }

    /*
     * update current Url to search box
     */
    public void setSearchUrl(String url){
        // Setting null text also fires the empty branch of the TextWatcher, which reloads history.
        if(TextUtils.isEmpty(url)) {
            urlEditText.setText(null);
            clearButton.setVisibility(View.GONE);
        }else {
            url = SearchUrlBuilder.toDisplayText(url);
            // Set before setText so the change it causes does not schedule a suggestion request
            // for the restored URL.
            skipNextSuggestion = true;
            urlEditText.setText(url);
            urlEditText.selectAll();
        }

        // get focus
        urlEditText.requestFocus();
        // show keyboard
        showKeyboard();
        // update engine icon
        updateEngineIcon();
    }

    /**
     * Delivers delayed suggestion requests. The view is read back through getReference().get() and
     * the message is skipped when that yields null.
     */
    private static class SearchHandler extends WeakHandler<SearchInputView> {

        private SearchHandler(SearchInputView searchInputView) {
            super(searchInputView);
        }

        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);

            SearchInputView searchInputView = getReference().get();
            if(searchInputView != null){
                searchInputView.loadSuggestions((String) m.obj);
            }
        }
    }

    /**
     * Implemented by the hosting screen: cancelSearch for the cancel button, startSearch with the
     * trimmed or selected text to search.
     */
    public static interface SearchCallback{
        void cancelSearch();
        void startSearch(String text);
    }
}
