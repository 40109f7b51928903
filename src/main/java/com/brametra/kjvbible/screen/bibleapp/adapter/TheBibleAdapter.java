/*
 * Feeds a RecyclerView list from parallel resource arrays of header strings, content strings and
 * icons, all read at the same position index. A null or empty header marks a row as a section
 * head, which gets a plain layout and is not bound; any other row shows its icon, header and
 * content. Tapping a content row chooses its action by comparing the shown header text with string
 * resources for rating, sharing and contacting. mContext is captured when a holder is created and
 * is used later by binding and by click handling.
 */
package com.brametra.kjvbible.screen.bibleapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.brametra.kjvbible.R;
import com.brametra.kjvbible.common.controller.CustomApplication;
import com.brametra.kjvbible.common.util.ShareUtils;

public class TheBibleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder; RecyclerView creates a holder before binding
     * it, so this is set by the time Glide and the click handler use it.
     */
    private Context mContext;

    private final String[] arrBibleHeaderItem = CustomApplication.getContext()
            .getResources()
            .getStringArray(R.array.arr_bible_header_item);

    private final String[] arrBibleContentItem = CustomApplication.getContext().getResources()
            .getStringArray(R.array.arr_bible_content_item);

    /**
     * Icon resource ids by position, read with a fallback of -1 when an index has no resource.
     */
    private final TypedArray mItArrMenuIcon = CustomApplication.getContext().getResources()
            .obtainTypedArray(R.array.arr_it_bible_app);

    /**
     * View type codes returned by getItemViewType and branched on in onCreateViewHolder.
     */
    private final int HEAD_TYPE = 1, CONTENT_TYPE = 2;

    public TheBibleAdapter() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        mContext = parent.getContext();

        if (viewType == HEAD_TYPE) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_head_bible_app, parent, false);
            return new BibleHeadHolder(itemView);
        } else if (viewType == CONTENT_TYPE) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bible_app, parent, false);

            return new BibleHolder(itemView);
        }

        // Not reached through getItemViewType, which only yields HEAD_TYPE or CONTENT_TYPE.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Same test as getItemViewType; returning here for head rows must come before the cast
        // below, which would fail on a BibleHeadHolder.
        String headStr = arrBibleHeaderItem[position];

        if (headStr == null || headStr.isEmpty()) {

            return;
        }

        BibleHolder home = (BibleHolder) holder;
        // The icon uses the same index as the texts; for example, position 3 binds header 3,
        // content 3 and icon 3.
        Glide.with(mContext)
                .load(mItArrMenuIcon.getResourceId(position, -1))
                .into(home.imgIcon);
        home.mTvBibleHeader.setText(arrBibleHeaderItem[position]);
        home.mTvBibleContent.setText(arrBibleContentItem[position]);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an empty string at position 0 of the header array gives HEAD_TYPE and the
        // item_head_bible_app layout.
        String headStr = arrBibleHeaderItem[position];

        if (headStr == null || headStr.isEmpty()) {
            return HEAD_TYPE;
        } else {
            return CONTENT_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the content array, so the header and icon arrays need at least
        // as many entries or lookups go out of bounds.
        return arrBibleContentItem.length;
    }

    public class BibleHeadHolder extends RecyclerView.ViewHolder {

        public BibleHeadHolder(View itemView) {
            super(itemView);
        }
    }

    public class BibleHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_icon)
        ImageView imgIcon;
        @BindView(R.id.tv_bible_header)
        TextView mTvBibleHeader;
        @BindView(R.id.tv_bible_content)
        TextView mTvBibleContent;
        @BindView(R.id.rl_it_bible)
        RelativeLayout mRlItemBible;

        public BibleHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The header text decides the action; a header that matches none of the three strings does
         * nothing.
         */
        @OnClick(R.id.rl_it_bible)
        public void onClick(View view) {
            if (view.getId() == R.id.rl_it_bible) {

                // la rate app nay
                if (mTvBibleHeader.getText().equals(CustomApplication.getContext().getString(R.string.rate_us))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.johndoe.englishswahilibible"));
                    mContext.startActivity(intent);

                } else if (mTvBibleHeader.getText().equals(CustomApplication.getContext().getString(R.string.share_this_app))) {
                    // getShareIntent may return null, in which case the tap is ignored.
                    Intent shareIntent = ShareUtils.getShareIntent();
                    if (shareIntent != null) {
                        mContext.startActivity(shareIntent);
                    }
                } else if (mTvBibleHeader.getText().equals(CustomApplication.getContext().getString(R.string.contact))) {
                    // Uses the named mail app's compose screen when it is installed, otherwise a
                    // chooser; both paths prefill the same recipient, subject and body.
                    if (ShareUtils.isPackageInstalled("com.google.android.gm", CustomApplication.getContext())) {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        emailIntent.setType("plain/text");
                        emailIntent.setData(Uri.parse("johndoe@mail.example"));
                        emailIntent.setClassName("com.google.android.gm",
                                "com.google.android.gm.ComposeActivityGmail");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[]{"johndoe@mail.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Feedback from user of King James Bible App !");
                        emailIntent.putExtra(Intent.EXTRA_TEXT,"Dear JohnDoe, ");
                        mContext.startActivity(emailIntent);
                    } else {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[]{"johndoe@mail.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from user of King James Bible App !");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear JohnDoe, ");
                        mContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                }
            }
        }
    }
}
