/*
 * Shows one folder level of bookmarks from BookmarkDatabase in a RecyclerView and keeps a stack of
 * opened folders so the user can go down into folders and back up. Tapping a folder loads its
 * children and pushes it onto the stack. Tapping a bookmark opens its URL. Edit mode swaps the
 * host activity's bottom bar to delete and cancel buttons and collects checked rows in
 * mDeleteDatas. Dragging a row by its handle reorders the list and saves new sort ids. The init
 * steps in onActivityCreated must run in order, because each one uses fields that the earlier
 * steps set.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eventbus.annotation.EventSubscriber;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.vs.browser.bookmark.R;
import com.vs.browser.bookmark.addbookmark.EditBookmarkFolderActivity;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkActions;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHistoryActivity;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder.AddBookmarkFolderActivity;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.UrlLauncher;
import com.vs.commonview.base.BaseFragment;
import com.vs.commonview.popupmenu.ListPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragmentBookmark extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the fragment arguments in onCreate, then handed to the adapter, the popup menu
     * theme and every activity this fragment launches.
     */
    private boolean mNightMode;

    private RecyclerView mRecyclerView;
    /**
     * Belongs to the hosting activity's layout, not this fragment's root view, so the activity
     * must contain a view with id bottombar.
     */
    private View mBottombarLayout;
    private OnItemDragListener onItemDragListener;

    private ItemTouchHelper mItemTouchHelper;
    private BookmarkAdapter mAdapter;

    //编辑栏
    private View mBookmarkEditLayout;
    private Button mDeleteButton;
    private Button mCancelButton;

    /**
     * While true, a row click toggles its checkbox instead of opening the bookmark, and long press
     * shows no menu.
     */
    private boolean mEditMode;
    /**
     * Bookmarks checked in edit mode. Entries are added on check and removed on uncheck, every
     * call to enableEditMode clears the list, and the delete button deletes exactly these.
     */
    protected ArrayList<Bookmark> mDeleteDatas = new ArrayList<>();

    //默认布局
    private View mBookmarkNormalLayout;
    private Button mLeftButton;
    private Button mEditButton;

    private ListPopupMenu mPopupMenu;

    /**
     * Folders opened from the root, with the top being the folder now shown. An empty stack means
     * the root, which is loaded as folder id 0.
     */
    private Stack<Bookmark> mFolderStacks = new Stack<>();

    /**
     * The night flag is stored under the key "night", the same key onCreate reads back.
     */
    public static FragmentBookmark newInstance(boolean nightMode) {
        Bundle args = new Bundle();
        args.putBoolean("night", nightMode);

        FragmentBookmark fragment = new FragmentBookmark();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the current theme's default text color only when a theme exists and is neither the
     * default nor user-added. A result of 0, from any other case or from the theme itself, falls
     * back to black75.
     */
    private int getThemeTextColor(){
        int textColor = 0;
        com.vs.browser.database.ThemeInfo info = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        if(info != null && !info.isDefault() && !info.getUserAdd()){
            textColor = info.getDefaultTextColor();
        }

        if(textColor == 0){
            textColor = ContextCompat.getColor(mContext, R.color.black75);
        }
        return textColor;
    }

    /**
     * Relies on mRecyclerView being set by initViews, and must run before initDragHelper, which
     * needs mAdapter.
     */
    private void initAdapter() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BookmarkAdapter(mContext, R.layout.item_bookmark_ex);
        mAdapter.setNightMode(mNightMode);
        mAdapter.setTextColor(getThemeTextColor());
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(LayoutInflater.from(mContext).inflate(R.layout.empty_bookmark, null));
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<Bookmark> list = mAdapter.getData();
                // Guards against clicks reported for positions outside the current data, for
                // example while the list is being replaced.
                if(position < 0 || position >= list.size()){
                    return;
                }

                Bookmark bookmark = list.get(position);
                // A row click in edit mode flips the checkbox by hand and mirrors the new state
                // both on the bookmark and in mDeleteDatas.
                if (mEditMode) {
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) adapter.getViewByPosition(position, R.id.checkbox);
                    boolean checked = !checkBox.isChecked();
                    checkBox.setChecked(checked);
                    bookmark.setChecked(checked);

                    if (checked) {
                        mDeleteDatas.add(bookmark);
                    } else {
                        mDeleteDatas.remove(bookmark);
                    }

                    // The delete button's label shows the checked count, and the button is enabled
                    // only when that count is above zero.
                    setDeleteButtonText(mDeleteDatas.size());
                }else{
                    // 类型 1 为文件夹
                    if (bookmark.isBookmarkFolder()) {
                        // Records the folder on the stack as well as showing its children, so
                        // loadUpperLevelData and loadCurrentLevelData can later find the level
                        // being shown.
                        loadBookmarkData(bookmark.getId());
                        pushBookmarkFolder(bookmark);
                    }else{
                        String url = bookmark.getUrl();
                        if(!TextUtils.isEmpty(url)){
                            if (url.startsWith("http")){
                                UrlLauncher.openUrl(mActivity, url, false);
                            } else if (url.startsWith("file://") || url.startsWith("content://")){
                                UrlLauncher.openUrl(mActivity, "v://" + url, false);
                            }
                        }
                    }
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is checked only against the upper bound. Returning false in edit
                // mode, or for a position past the end, leaves the long press unhandled.
                if (!mEditMode) {
                    List<Bookmark> list = mAdapter.getData();
                    if(position < list.size()) {
                        Bookmark bookmark = list.get(position);
                        showLongClickMenu(view, bookmark, position);
                        return true;
                    }
                }
                return false;
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                try{
                    List<Bookmark> list = mAdapter.getData();
                    if(position < 0 || position >= list.size()){
                        return;
                    }

                    Bookmark bookmark = list.get(position);
                    int id = view.getId();
                    // Unlike the row click, the checkbox has handled the tap itself, so its
                    // current state is read rather than inverted before it is mirrored into the
                    // bookmark and mDeleteDatas.
                    if (id == R.id.checkbox) {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) adapter.getViewByPosition(position, R.id.checkbox);
                        boolean checked = checkBox.isChecked();
                        bookmark.setChecked(checked);
                        if (checked) {
                            mDeleteDatas.add(bookmark);
                        } else {
                            mDeleteDatas.remove(bookmark);
                        }

                        setDeleteButtonText(mDeleteDatas.size());

                    } else if (id == R.id.edit) {
                        startEditBookmark(bookmark);
                    }
                }catch (Exception e){

                }

            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Drags start only from the view with id drag and move only up or down. When a drag ends, the
     * whole list order is saved through updateSortId.
     */
    private void initDragHelper(){
        onItemDragListener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                updateSortId();
            }
        };
        ItemDragAndSwipeCallback dragCallback = new ItemDragAndSwipeCallback(mAdapter);
        dragCallback.setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        mItemTouchHelper = new ItemTouchHelper(dragCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mAdapter.enableDragItem(mItemTouchHelper, R.id.drag, false);
        mAdapter.setOnItemDragListener(this.onItemDragListener);
    }
    /**
     * All four buttons share onClick, which tells them apart by comparing view identity.
     */
    private void initEvents() {
        mCancelButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
    }

    private void initViews() {
        mRecyclerView = mRootView.findViewById(android.R.id.list);
        mBottombarLayout = mActivity.findViewById(R.id.bottombar);

        mBookmarkEditLayout = mBottombarLayout.findViewById(R.id.bookmark_edit_layout);
        mDeleteButton = mBookmarkEditLayout.findViewById(R.id.delete);
        mCancelButton = mBookmarkEditLayout.findViewById(R.id.cancel);

        mBookmarkNormalLayout = mBottombarLayout.findViewById(R.id.bookmark_normal_layout);
        mLeftButton = mBookmarkNormalLayout.findViewById(R.id.left_button);
        mEditButton = mBookmarkNormalLayout.findViewById(R.id.edit);
    }

    /**
     * Replaces the adapter contents with the children of folderId, where 0 is the root, and treats
     * a null query result as an empty folder. Edit mode is offered only when the folder has at
     * least one item.
     */
    private void loadBookmarkData(long folderId) {

        try{
            BookmarkDatabase database = BookmarkDatabase.getInstance();
            List<Bookmark> list = database.queryChildren(folderId);
            if (list == null) {
                list = new ArrayList<>();
            }
            mAdapter.setNewData(list);
            mEditButton.setEnabled(!list.isEmpty());
        }catch (Exception e){

        }
    }

    /**
     * Enabling shows the edit bar, blocks page switching in the host and resets the selection.
     * Disabling reverses this and also clears the checked flag on every loaded bookmark, so the
     * next edit session starts with nothing checked. The cast requires the host to be a
     * BookmarkHistoryActivity.
     */
    public void enableEditMode(boolean enabled) {
        if (enabled) {
            mBookmarkEditLayout.setVisibility(View.VISIBLE);
            mBookmarkNormalLayout.setVisibility(View.GONE);
            mEditMode = true;
            mAdapter.setEditMode(true);
            ((BookmarkHistoryActivity) mActivity).setPageAdapterEnable(false);
            mDeleteDatas.clear();
            setDeleteButtonText(0);
        } else {
            mBookmarkEditLayout.setVisibility(View.GONE);
            mBookmarkNormalLayout.setVisibility(View.VISIBLE);
            mEditMode = false;
            mAdapter.setEditMode(false);
            ((BookmarkHistoryActivity) mActivity).setPageAdapterEnable(true);
            mDeleteDatas.clear();
            setDeleteButtonText(0);
            List<Bookmark> list = mAdapter.getData();
            for (Bookmark bookmark : list) {
                bookmark.setChecked(false);
            }
        }
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * True when no folder is open, which means the root level is shown.
     */
    public boolean isTopStack(){
        return mFolderStacks.size() <= 0;
    }

    /**
     * Reloads the folder on top of the stack, or the root when the stack is empty, without
     * changing the stack.
     */
    public void loadCurrentLevelData() {
        if (mFolderStacks.empty()) {
            loadBookmarkData(0);
        }
        else {
            // Reads the top element without removing it, the same as peek.
            Bookmark bookmark = mFolderStacks.get(mFolderStacks.size() - 1);
            loadBookmarkData(bookmark.getId());
        }
    }

    /**
     * Pops the folder being shown and loads its parent through getFolderId. At the root the stack
     * is empty, so nothing happens and the list stays as it is.
     */
    public void loadUpperLevelData() {
        Bookmark closedFolder = popBookmarkFolder();
        if (closedFolder != null) {
            long folderId = closedFolder.getFolderId();
            loadBookmarkData(folderId);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initViews();
        initEvents();
        initAdapter();
        initDragHelper();
        // Starts at the root. Event registration comes after the adapter exists, because a handled
        // event reloads data through mAdapter.
        loadBookmarkData(0);
        EventBus.getInstance().register(this);
    }

    @EventSubscriber
    public void onBookmarkEditChanged(EventMessage msg){
        // 513: 书签已修改
        if(msg.getType() == 513){
            // Reloads the whole current level rather than updating single rows.
            loadCurrentLevelData();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mEditButton) {
            enableEditMode(true);
        } else if (view == mDeleteButton) {
            try{
                // Each checked bookmark is deleted from the database and removed from the
                // adapter's own data list. One notifyDataSetChanged then refreshes all rows, and
                // leaving edit mode clears the selection and restores the normal bar.
                List<Bookmark> fullList = mAdapter.getData();
                BookmarkDatabase database = BookmarkDatabase.getInstance();
                for (Bookmark bookmark : mDeleteDatas) {
                    database.delete(bookmark);
                    fullList.remove(bookmark);
                }
                mAdapter.notifyDataSetChanged();
                enableEditMode(false);
            }catch (Exception e){

            }

        } else if (view == mCancelButton) {
            enableEditMode(false);
        } else if (view == mLeftButton) { //新建文件夹
           // Creates the new folder inside the folder now shown, or inside the root when the stack
           // is empty.
           startAddBookmarkFolderActivity();

        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            mNightMode = getArguments().getBoolean("night", false);
        }
    }

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is dismissed and dropped on pause so it does not stay on screen once the
        // fragment is no longer active.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Bookmark popBookmarkFolder(){
        // Returns null on an empty stack instead of letting Stack.pop throw EmptyStackException.
        return mFolderStacks.empty() ? null : mFolderStacks.pop();
    }

    private void pushBookmarkFolder(Bookmark folder){
        mFolderStacks.push(folder);
    }

    private void setDeleteButtonText(int count) {
        // The count fills the bookmark_delete format string. For example, 3 gives a label
        // containing 3 with the button enabled, while 0 gives a disabled button.
        String text = String.format(getResources().getString(R.string.bookmark_delete), count);
        mDeleteButton.setText(text);
        mDeleteButton.setEnabled(count > 0);
    }

    private void showLongClickMenu(View anchor, Bookmark bookmark, int position) {
        Activity activity = mActivity;
        // The menu is built only while the activity is still alive. It is anchored at the row's
        // favicon and uses a different menu resource for folders than for bookmarks.
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            View targetView = anchor.findViewById(R.id.favicon);
            mPopupMenu = new ListPopupMenu(mActivity, targetView, bookmark.isBookmarkFolder() ?
                    R.menu.bookmark_folder_edit_menu : R.menu.bookmark_edit_menu);
            mPopupMenu.setShowIcons(false);
            mPopupMenu.setTheme(mNightMode ? ListPopupMenu.Theme.DARK : ListPopupMenu.Theme.LIGHT);
            mPopupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(View view, int i, long id) {
                    if (id == R.id.bookmark_menu_open_background) {
                        try {
                            BrowserCore browserCore = BrowserCore.getInstance();
                            TabModelSelector tabModel = browserCore.getTabModel();
                            if (tabModel != null){
                                // Opens the bookmark's URL in a new tab launched as a background
                                // long-press tab, with the current tab as its parent and in
                                // incognito mode when incognito is selected.
                                tabModel.createTab(bookmark.getUrl(), TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND,
                                        tabModel.getCurrentTab(), tabModel.isIncognitoSelected());
                            }
                        } catch (Exception e) {
                        }
                    } else if (id == R.id.bookmark_menu_delete) {
                        BookmarkDatabase.getInstance().delete(bookmark);
                        // Removes the row by the position captured when the menu opened.
                        mAdapter.remove(position);
                    } else if (id == R.id.bookmark_menu_edit) {
                        startEditBookmark(bookmark);
                    } else if (id == R.id.bookmark_menu_addto_speeddial) {
                        BookmarkActions.addToSpeedDial(mContext, bookmark.getTitle(), bookmark.getUrl());
                    } else if (id == R.id.bookmark_menu_addto_home) {
                        BookmarkActions.addToHome(mContext, bookmark.getTitle(), bookmark.getUrl());
                    }
                    // Runs after every item, including ids that match no branch.
                    mPopupMenu.dismiss();
                }
            });
            mPopupMenu.show();
        }
    }

    private void startAddBookmarkFolderActivity(){
        Activity activity = mActivity;
        // The new folder's parent is the top of the stack, or folder id 0 with the root title when
        // no folder is open. The activity is started with request code 1.
        if(activity != null && !activity.isFinishing()) {
            long folderId;
            String folderTitle;
            if (mFolderStacks.empty()) {
                folderId = 0;
                folderTitle = getString(R.string.bookmark_root_folder);
            } else {
                Bookmark bookmark = mFolderStacks.get(mFolderStacks.size() - 1);
                folderId = bookmark.getId();
                folderTitle = bookmark.getTitle();
            }

            Intent intent = new Intent(activity, AddBookmarkFolderActivity.class);
            intent.putExtra("nightMode", mNightMode);
            intent.putExtra("folderId", folderId);
            intent.putExtra("folderTitle", folderTitle);
            activity.startActivityForResult(intent, 1);
        }
    }

    private void startEditBookmark(Bookmark bookmark){
        // 类型 0 为网址书签
        if (bookmark.getType().intValue() == 0) {
            // The edit screen receives the folder now shown as the bookmark's parent, or the root
            // with id 0 when the stack is empty.
            try{
                long folderId;
                String folderTitle;
                if (mFolderStacks.empty()) {
                    folderId = 0;
                    folderTitle = getString(R.string.bookmark_root_folder);
                } else {
                    Bookmark currentFolder = mFolderStacks.get(mFolderStacks.size() - 1);
                    folderId = currentFolder.getId();
                    folderTitle = currentFolder.getTitle();
                }
                BookmarkActions.startEdit(mActivity, bookmark.getId(), bookmark.getTitle(), bookmark.getUrl(), null, folderId, folderTitle);

            }catch (Exception e){

            }

        } else {
            try{
                // Any type other than 0 is edited as a folder, and the activity is started with
                // request code 3.
                Intent intent = new Intent(mActivity, EditBookmarkFolderActivity.class);
                intent.putExtra("nightMode", mNightMode);
                intent.putExtra("id", bookmark.getId());
                intent.putExtra("title", bookmark.getTitle());
                mActivity.startActivityForResult(intent, 3);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Called when a drag ends. Each bookmark's sort id becomes its row index, so after moving the
     * third row to the top the rows get 0, 1 and 2 in their new order. The ids are then written in
     * one database call, and an empty list is skipped.
     */
    private void updateSortId(){
        List<Bookmark> data = mAdapter.getData();
        int size = data.size();
        if(size > 0) {
            for (int i = 0; i < size; i++){
                Bookmark bookmark = data.get(i);
                bookmark.setSortId(i);
            }
            BookmarkDatabase.getInstance().updateSortIds(data);
        }

    }

}
