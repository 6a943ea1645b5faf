/*
 * A vertical panel that shows the media resources returned by PerfStats.getResources() in a list,
 * below a toolbar, and lets the user play or download each one. Each constructor inflates the
 * layout first, then initViews and initList look up its children and attach the click handlers.
 * loadResources fills the list, replacing any earlier rows. A tap on a row or its play icon opens
 * the media with DownloadFileUtils.playMedia. The download icon starts a download with the
 * browser's default user agent. Night mode only swaps the backgrounds of the toolbar and the
 * panel.
 */
package com.vs.browser.core.impl.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.R;
import com.vs.browser.core.impl.download.DownloadStarter;
import com.vs.browser.core.impl.sniffer.resource.PerfStats;
import com.vs.browser.core.impl.sniffer.resource.ResourceInfo;
import com.vs.browser.downloadprovider.util.DownloadFileUtils;
import com.vs.commontools.utils.FileSizeFormatter;
import com.vs.commontools.utils.ImageLoader;
import com.vs.commontools.glidemodel.videocoverloader.VideoCoverModel;

import java.util.List;

public class KResourceView extends LinearLayout
{
    public interface ToolbarClickListener
    {
        void onToolbarClick();
    }

    /**
     * Theme last applied; setNightMode compares against it to skip repeat work. The two-argument
     * constructor leaves it false without setting any background, so a later setNightMode(false)
     * changes nothing.
     */
    private boolean nightMode;

    private View toolbarView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ResourceAdapter adapter;
    /**
     * May be null; the toolbar click handler checks it on every tap.
     */
    private ToolbarClickListener toolbarClickListener;

    public KResourceView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public KResourceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.setOrientation(LinearLayout.VERTICAL);

        // Inflates into this view and attaches the children to it. This must run before initViews
        // and initList, because their findViewById calls look for those children.
        LayoutInflater.from(context).inflate(R.layout.view_resource_list, this);

        initViews();
        initList();
    }

    /**
     * Chains through the attribute constructor, so inflation and wiring are already done here. The
     * backgrounds are then applied unconditionally, because the equality check in setNightMode
     * would skip a false value.
     */
    public KResourceView(Context context, boolean nightMode)
    {
        this(context, null);

        this.nightMode = nightMode;

        if (nightMode)
        {
            toolbarView.setBackgroundResource(R.drawable.toolbar_bg_night);
            setBackgroundResource(R.color.content_bg_night);
        }
        else
        {
            toolbarView.setBackgroundResource(R.drawable.toolbar_bg);
            setBackgroundResource(R.color.content_bg);
        }
    }

    private void initViews()
    {
        toolbarView = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.download_video_sniffer);

        toolbarView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toolbar taps are dropped until setToolbarClickListener supplies a listener, and
                // setting it to null turns them off again.
                if (toolbarClickListener != null)
                {
                    toolbarClickListener.onToolbarClick();
                }
            }
        });
    }

    private void initList()
    {
        recyclerView = findViewById(android.R.id.list);
        // The list's own size does not depend on how many rows the adapter holds, so data changes
        // need not trigger a layout pass for the parent.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ResourceAdapter(R.layout.item_resource);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                try
                {
                    // Reads rows from the outer adapter field. The bounds check drops positions
                    // outside the current data, for example position 3 when only three rows exist.
                    List<ResourceInfo> resources = KResourceView.this.adapter.getData();
                    if (position < 0 || position >= resources.size())
                    {
                        return;
                    }

                    ResourceInfo info = resources.get(position);
                    DownloadFileUtils.playMedia(getContext(), info.getUrl(), info.isAudio());
                }
                catch (Exception e)
                {
                    // Any failure while opening the media is printed and the tap is ignored.
                    e.printStackTrace();
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
        {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
            {
                try
                {
                    List<ResourceInfo> resources = KResourceView.this.adapter.getData();
                    if (position < 0 || position >= resources.size())
                    {
                        return;
                    }

                    ResourceInfo info = resources.get(position);

                    // Only the two ids that bindItem registers reach this handler; any other child
                    // id falls through and nothing happens.
                    int id = view.getId();
                    if (id == R.id.icon_download)
                    {
                        // The user agent comes from the global browser settings. The name, type,
                        // size and referer come from the sniffed resource.
                        String userAgent = BrowserCore.getInstance().getSettings().getDefaultUserAgent();
                        DownloadStarter.startDownload(getContext(), info.getUrl(), userAgent,
                                info.getContentDisposition(), info.getMimeType(), info.getContentLength(), info.getReferer());
                    }
                    else if (id == R.id.icon_play)
                    {
                        DownloadFileUtils.playMedia(getContext(), info.getUrl(), info.isAudio());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadResources()
    {
        // Replaces the whole list with the current snapshot; call it again to refresh after new
        // resources have been sniffed.
        adapter.setNewData(PerfStats.getResources());
    }

    public void setNightMode(boolean nightMode)
    {
        // Skips the background reload when the theme is unchanged.
        if (this.nightMode == nightMode)
        {
            return;
        }

        this.nightMode = nightMode;

        if (nightMode)
        {
            toolbarView.setBackgroundResource(R.drawable.toolbar_bg_night);
            setBackgroundResource(R.color.content_bg_night);
        }
        else
        {
            toolbarView.setBackgroundResource(R.drawable.toolbar_bg);
            setBackgroundResource(R.color.content_bg);
        }
    }

    /**
     * Passing null turns off toolbar taps again.
     */
    public void setToolbarClickListener(ToolbarClickListener toolbarClickListener)
    {
        this.toolbarClickListener = toolbarClickListener;
    }

    private static class ResourceAdapter extends BaseQuickAdapter<ResourceInfo, ResourceViewHolder>
    {
        public ResourceAdapter(int layoutResId)
        {
            super(layoutResId);
        }

        @Override
        protected void convert(ResourceViewHolder holder, ResourceInfo item)
        {
            bindItem(holder, item);
        }

        /**
         * Fills one row: title, formatted size, type icon, and child click registration. A null
         * entry returns early, so the row keeps whatever its last binding set. Exceptions are
         * printed and leave the row partly filled.
         */
        protected void bindItem(ResourceViewHolder holder, ResourceInfo info)
        {
            try
            {
                if (info == null)
                {
                    return;
                }

                holder.titleView.setText(info.getTitle());

                // The content length is turned into a readable size string using the adapter's
                // context.
                String sizeStr = FileSizeFormatter.formatSize(mContext, info.getContentLength());
                holder.infoView.setText(sizeStr);

                // audio gets a fixed icon, video gets a cover loaded from its url
                if (info.isAudio())
                {
                    ImageLoader.load(mContext, R.mipmap.ic_file_music, holder.fileTypeIcon);
                }
                else
                {
                    // The cover is loaded from the resource URL, and the generic video icon is
                    // used as the placeholder.
                    ImageLoader.load(mContext, new VideoCoverModel(info.getUrl()), R.mipmap.ic_file_video, holder.fileTypeIcon);
                }

                // Registers both icons with BaseQuickAdapter so their taps reach onItemChildClick
                // instead of the row click. This runs on every bind because rows are recycled.
                holder.addOnClickListener(R.id.icon_download);
                holder.addOnClickListener(R.id.icon_play);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the row's child views once when the holder is created, so bindItem can set them
     * directly on each rebind.
     */
    private static class ResourceViewHolder extends BaseViewHolder
    {
        public ImageView fileTypeIcon;
        public TextView titleView;
        public TextView infoView;
        public ImageView downloadIcon;
        public ImageView playIcon;

        public ResourceViewHolder(View itemView)
        {
            super(itemView);

            fileTypeIcon = itemView.findViewById(R.id.icon_file_type);
            titleView = itemView.findViewById(R.id.title);
            infoView = itemView.findViewById(R.id.info);
            downloadIcon = itemView.findViewById(R.id.icon_download);
            playIcon = itemView.findViewById(R.id.icon_play);
        }
    }
}
