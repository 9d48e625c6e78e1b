/*
 * Shows a scrolling page of mixed rows from a list of PageItem values: a show image, a description
 * with share and subscribe controls, sign-in and load-more buttons, a horizontal season picker,
 * episode rows with listening progress, dividers and a strip for filtering by subscription. Each
 * item's type value picks a layout in onCreateViewHolder and a bind routine in onBindViewHolder,
 * and the diff callback given to ListAdapter decides which rows change when a new list is
 * submitted. Click handling comes from listeners the host sets before binding. Each bind routine
 * attaches them to views and stores the show or episode in the view's tag, so one listener can
 * serve every row. Episode rows poll playback progress once a second, but only while attached to
 * the window, driven by the attach and detach callbacks.
 */
package com.bratebex.listen.controller.adapter;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.Sort;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.PageItemDiffCallback;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.utils.Log;

import java.util.Collections;
import java.util.List;

public class NewAudiblesAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {
    
    /**
     * Taken once in the constructor and used for colours, translated strings, login state and
     * playback state in every bind routine.
     */
    private ListenMainApplication app = null;
    
    /**
     * Listeners are read when a row is bound, not when clicked, so a setter called after binding
     * only reaches rows bound later. A listener left null is still passed to setOnClickListener,
     * and no handler runs on click.
     */
    private View.OnClickListener shareShowButtonListener = null;
    private View.OnClickListener subscriptionButtonListener = null;
    private View.OnClickListener subscriptionFilterAllButtonListener = null;
    private View.OnClickListener seasonSelectedListener = null;
    private View.OnClickListener audibleButtonListener = null;
    private View.OnClickListener playButtonListener = null;
    private View.OnClickListener loadMoreButtonListener = null;
    private View.OnClickListener signInButtonListener = null;

    /**
     * Replaced with a new adapter and layout manager each time a seasons tab row is bound, so
     * these always refer to the most recently bound tab.
     */
    private SeasonsAdapter seasonsAdapter = null;
    private LinearLayoutManager seasonsLayoutManager = null;
    /**
     * Passed to the seasons adapter at bind time; changing it does not rebind, so the tab shows
     * the new value only after its row is bound again.
     */
    private int currentSeason = 0;
    /**
     * Read by setAudible to prefix each episode title with its podcast episode number.
     */
    private boolean showEpisodeNumbers = false;
    /**
     * Read by setAudible to show or hide the show name line on episode rows.
     */
    private boolean showShow = false;

    public NewAudiblesAdapter() {
        // PageItemDiffCallback lets ListAdapter compute row changes between submitted lists
        // instead of redrawing the whole page.
        super(new PageItemDiffCallback());

        this.app = ListenMainApplication.getInstance();
    }

    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener)                        { this.audibleButtonListener = audibleButtonListener; }
    public void setSeasonButtonListener(View.OnClickListener seasonSelectedListener)                        { this.seasonSelectedListener = seasonSelectedListener; }
    public void setPlayButtonListener(View.OnClickListener playButtonListener)                              { this.playButtonListener = playButtonListener; }
    public void setSignInButtonListener(View.OnClickListener signInButtonListener)                          { this.signInButtonListener = signInButtonListener; }
    public void setShareButtonListener(View.OnClickListener shareShowButtonListener)                        { this.shareShowButtonListener = shareShowButtonListener; }
    public void setLoadMoreButtonListener(View.OnClickListener loadMoreButtonListener)                      { this.loadMoreButtonListener = loadMoreButtonListener; }
    public void setSubscriptionButtonListener(View.OnClickListener subscriptionButtonListener)              { this.subscriptionButtonListener = subscriptionButtonListener; }
    public void setSubscriptionFilterAllButtonListener(View.OnClickListener subscriptionFilterAllButtonListener) { this.subscriptionFilterAllButtonListener = subscriptionFilterAllButtonListener; }
    /**
     * None of these setters notify the adapter; the new values appear only on rows bound
     * afterwards.
     */
    public void setCurrentSeason(int currentSeason)                { this.currentSeason = currentSeason; }
    public void setShowEpisodeNumbers(boolean showEpisodeNumbers)  { this.showEpisodeNumbers = showEpisodeNumbers; }
    public void setShowShow(boolean showShow)  { this.showShow = showShow; }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the int from getItemViewType, so each branch matches one PageItemType.
        // Sign-in and load-more rows share ButtonViewHolder but inflate different layouts.
        if ( viewType == PageItemType.IMAGE.getValue() ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_image, parent, false);
            ImageViewHolder holder = new ImageViewHolder(view);
            return holder;

        } else if ( viewType == PageItemType.DESCRIPTION.getValue() ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_description, parent, false);
            DescriptionViewHolder holder = new DescriptionViewHolder(view);
            return holder;

        } else if ( viewType == PageItemType.SIGN_IN_BUTTON.getValue() ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_sign_in, parent, false);
            ButtonViewHolder holder = new ButtonViewHolder(view);
            return holder;

        } else if ( viewType == PageItemType.SEASONS_TAB.getValue() ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_season_tab, parent, false);
            SeasonsTabViewHolder holder = new SeasonsTabViewHolder(view);
            return holder;

        } else if ( viewType == PageItemType.AUDIBLE.getValue() ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_audible, parent, false);
            AudibleViewHolder holder = new AudibleViewHolder(view);
            return holder;

        } else if ( viewType == PageItemType.DIVIDER.getValue() ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_divider, parent, false);
            DividerViewHolder holder = new DividerViewHolder(view);
            return holder;

        } else if ( viewType == PageItemType.LOAD_MORE_BUTTON.getValue() ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_load_more, parent, false);
            ButtonViewHolder holder = new ButtonViewHolder(view);
            return holder;

        } else if ( viewType == PageItemType.SUBSCRIPTION_FILTER.getValue() ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription_filter, parent, false);
            SubscriptionFilterViewHolder holder = new SubscriptionFilterViewHolder(view);
            return holder;

        } else
            return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        // Reads from the list last submitted to ListAdapter, so index always refers to the current
        // list.
        PageItem pageItem = getItem(index);

        // The casts hold because getItemViewType returned this item's type value and
        // onCreateViewHolder built the matching holder for it. DIVIDER has no case because its
        // holder has no views to fill.
        switch ( pageItem.type ) {
            case IMAGE:
                setImage((ImageViewHolder)holder, pageItem);
                break;
            case DESCRIPTION:
                setDescription((DescriptionViewHolder)holder, pageItem);
                break;
            case SIGN_IN_BUTTON:
                setSignInButton((ButtonViewHolder)holder, pageItem.title);
                break;
            case SEASONS_TAB:
                setSeasonsTab((SeasonsTabViewHolder)holder, pageItem);
                break;
            case AUDIBLE:
                setAudible((AudibleViewHolder)holder, pageItem);
                break;
            case LOAD_MORE_BUTTON:
                setLoadMoreButton((ButtonViewHolder)holder, pageItem.title);
                break;
            case SUBSCRIPTION_FILTER:
                setSubscriptionFilter((SubscriptionFilterViewHolder)holder);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Starting the timer here rather than in bind means only rows on screen poll playback
        // progress.
        if ( holder instanceof AudibleViewHolder )
            ((AudibleViewHolder)holder).startProgressTimer();
        else if ( holder instanceof SubscriptionFilterViewHolder )
            ((SubscriptionFilterViewHolder)holder).addObserver();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Mirrors onViewAttachedToWindow so a scrolled-off episode row stops its one-second
        // callbacks.
        if ( holder instanceof AudibleViewHolder )
            ((AudibleViewHolder)holder).stopProgressTimer();
        else if ( holder instanceof SubscriptionFilterViewHolder )
            ((SubscriptionFilterViewHolder)holder).deleteObserver();
    }

    @Override
    public int getItemViewType(int position) {
        PageItem pageItem = getItem(position);
        // The enum's int value is both the view type here and the key onCreateViewHolder compares
        // against.
        return pageItem.type.getValue();
    }

    /* ############################################################
     *
     * PRIVATE METHODS
     *
     */

    private void setImage(ImageViewHolder holder, PageItem pageItem) {
        String url = pageItem.show.getImageUrl();
        // Only URLs beginning with "http" are loaded. For any other value, including null, the
        // ImageView keeps whatever drawable it already had.
        if ( url != null  &&  url.startsWith("http") ) {
            // Glide is given the application context, so the request is not tied to an activity's
            // lifecycle, and the image fades in when it arrives.
            GlideApp
                .with(app)
                .load(pageItem.show.getImageUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgShow);
        }

        // Accessibility
        holder.imgShow.setContentDescription(pageItem.show.title);
    }

    private void setSignInButton(ButtonViewHolder holder, String title) {
        // The card takes the app's background colour, so the button row blends with the page.
        holder.lytRow.setCardBackgroundColor(app.getAppBackgroundColor());
        holder.txtTitle.setText(title.trim());
        holder.txtTitle.setOnClickListener(signInButtonListener);
    }

    private void setSeasonsTab(SeasonsTabViewHolder holder, PageItem pageItem) {
        Log.d("AUD setSeasonsTab()");

        // With nested scrolling off, the horizontal seasons list does not take part in the outer
        // list's vertical nested scrolling.
        holder.recSeasons.setHasFixedSize(false);
        holder.recSeasons.setNestedScrollingEnabled(false);

        // A fresh layout manager is needed per bind because a LayoutManager can be attached to
        // only one RecyclerView at a time.
        seasonsLayoutManager = new LinearLayoutManager(app);
        seasonsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recSeasons.setLayoutManager(seasonsLayoutManager);

        // The season numbers come from the page item, and seasonSelectedListener is handed down so
        // taps on a season reach the host.
        seasonsAdapter = new SeasonsAdapter(pageItem.seasonNumbers, seasonSelectedListener);
        seasonsAdapter.setCurrentSeason(currentSeason);
        holder.recSeasons.setAdapter(seasonsAdapter);
    }

    private void setDescription(DescriptionViewHolder holder, PageItem pageItem) {
        // The share button is wired on every bind, so a recycled holder always carries the current
        // listener.
        holder.btnShare.setOnClickListener(shareShowButtonListener);

        // Subscribe button
        if ( app.isLoginEnabled() ) {
            // The subscription area appears only when login is enabled; otherwise the whole area
            // is hidden.
            holder.lytSubscription.setVisibility(View.VISIBLE);

            holder.txtSubscribe.setText(app.getLanguageString("show_subscribe"));
            holder.txtSubscribed.setText(app.getLanguageString("show_subscribed"));

            // Exactly one of the two buttons is shown, chosen by the current subscription state.
            // Both carry the same listener and the show as their tag, so the listener knows which
            // show to act on.
            if ( SubscriptionsManager.getInstance().hasSubscription(pageItem.show) ) {
                holder.btnSubscribed.setOnClickListener(subscriptionButtonListener);
                holder.btnSubscribed.setVisibility(View.VISIBLE);
                holder.btnSubscribed.setTag(pageItem.show);
                holder.btnSubscribe.setVisibility(View.GONE);

            } else {
                holder.btnSubscribe.setOnClickListener(subscriptionButtonListener);
                holder.btnSubscribe.setVisibility(View.VISIBLE);
                holder.btnSubscribe.setTag(pageItem.show);
                // SRC_IN paints the button background's shape entirely in the app colour, keeping
                // its outline but replacing its own colours.
                holder.btnSubscribe.getBackground().setColorFilter(app.getAppColor(), PorterDuff.Mode.SRC_IN);
                holder.btnSubscribed.setVisibility(View.GONE);
            }

        } else
            holder.lytSubscription.setVisibility(View.GONE);

        holder.txtShowDescription.setText(pageItem.show.getDescription());
    }

    private void setAudible(AudibleViewHolder holder, PageItem pageItem) {
        // Stored on the holder so the progress timer polls this episode. A recycled holder
        // switches to the new episode on its next tick.
        holder.setAudible(pageItem.audible);
        // For example, episode number 12 and title " Intro " give "12. Intro"; the title is
        // trimmed in both branches.
        if ( showEpisodeNumbers )
            holder.txtTitle.setText(pageItem.audible.podcastEpisode.podcastEpisodeNumber + ". " + pageItem.audible.title.trim());
        else
            holder.txtTitle.setText(pageItem.audible.title.trim());

        if (showShow) {
            holder.txtShow.setVisibility(View.VISIBLE);
            holder.txtShow.setText(pageItem.audible.show);
        } else {
            holder.txtShow.setVisibility(View.GONE);
        }

        holder.txtInfo.setText(pageItem.audible.getInfo());
        holder.imgPlay.setTag(pageItem.audible);
        holder.imgPlay.setOnClickListener(playButtonListener);

        Log.d("STATE " + pageItem.audible.title + ": " + app.isAudiblePlaying(pageItem.audible));
        // The icon reflects playback state at bind time; the progress timer keeps it current while
        // the row stays attached.
        if ( app.isAudiblePlaying(pageItem.audible) )
            holder.imgPlay.setImageResource(R.drawable.pause_small);
        else
            holder.imgPlay.setImageResource(R.drawable.play_small);

        // Integer percent of position over duration. Values of 98 or more snap to 100, so 590 of
        // 600 gives 98, shown as full, and 300 of 600 gives 50. With no info or a zero duration
        // the bar shows 0. updateProgress uses the same rule, so change both together.
        int progress = 0;
        OnDemandInfo onDemandInfo = app.getOnDemandInfo(String.valueOf(pageItem.audible.getId()));
        if ( onDemandInfo != null  &&  onDemandInfo.duration > 0 ) {
            progress = onDemandInfo.position * 100 / onDemandInfo.duration;
            if ( progress >= 98 )
                progress = 100;
        }
        holder.prgListen.setProgress(progress);

        // The row button carries the episode as its tag, so audibleButtonListener can tell which
        // episode was tapped.
        holder.lytButton.setOnClickListener(audibleButtonListener);
        holder.lytButton.setTag(pageItem.audible);

        // Accessibility
        String audibleButtonDescription = app
            .getLanguageString(
                "access_audibles_audible_button",
                "access_suffix_button")
            .replace(
                "#TITLE#",
                pageItem.audible.title);
        holder.lytButton.setContentDescription(audibleButtonDescription);

        // The play button's spoken label follows the same playing check as its icon, so screen
        // readers say pause or play to match what is shown.
        if ( app.isAudiblePlaying(pageItem.audible) ) {
            String playButtonDescription = app
                .getLanguageString(
                    "access_audibles_pause_button",
                    "access_suffix_button")
                .replace(
                    "#TITLE#",
                    pageItem.audible.title);
            holder.imgPlay.setContentDescription(playButtonDescription);

        } else {
            String playButtonDescription = app
                .getLanguageString(
                    "access_audibles_play_button",
                    "access_suffix_button")
                .replace(
                    "#TITLE#",
                    pageItem.audible.title);
            holder.imgPlay.setContentDescription(playButtonDescription);
        }
    }

    private void setLoadMoreButton(ButtonViewHolder holder, String title) {
        // Same card styling as the sign-in row, but the title is wired to loadMoreButtonListener
        // instead.
        holder.lytRow.setCardBackgroundColor(app.getAppBackgroundColor());
        holder.txtTitle.setText(title.trim());
        holder.txtTitle.setOnClickListener(loadMoreButtonListener);
    }

    private void setSubscriptionFilter(SubscriptionFilterViewHolder holder) {
        // The "All" button is tinted with the app colour and wired to its own listener.
        holder.btnAll.setText(app.getLanguageString("show_subscriptions_all"));
        holder.btnAll.setTextColor(app.getAppColor());
        holder.btnAll.setOnClickListener(subscriptionFilterAllButtonListener);

        // Show list of subscribed shows
        List subscriptions = SubscriptionsManager.getInstance().getSubscribedShows(false);
        // The subscribed shows are ordered by the NEW_ACTIVITY comparator before being handed to
        // the nested adapter.
        Collections.sort(subscriptions, Sort.NEW_ACTIVITY.getComparator());

        // The nested adapter was created with the holder, so each rebind submits a new list to the
        // same adapter.
        holder.subscriptionFilterAdapter.submitList(subscriptions);
    }

    /* ############################################################
     *
     * INNER CLASSS
     *
     */

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only imgShow is looked up in the constructor.
         */
        ImageView imgShow;
        FrameLayout btnShare;

        public ImageViewHolder(View view) {
            super(view);

            imgShow = (ImageView) view.findViewById(R.id.imgShow);
        }
    }

    /**
     * Holds the share control, the subscription area with its two alternative buttons and their
     * labels, and the description text.
     */
    public static class DescriptionViewHolder extends RecyclerView.ViewHolder {
        FrameLayout btnShare;
        FrameLayout lytSubscription;
        RelativeLayout btnSubscribe, btnSubscribed;
        TextView txtSubscribe, txtSubscribed, txtShowDescription;

        public DescriptionViewHolder(View view) {
            super(view);

            btnShare = (FrameLayout) view.findViewById(R.id.btnShare);
            lytSubscription = (FrameLayout) view.findViewById(R.id.lytSubscription);
            btnSubscribe = (RelativeLayout) view.findViewById(R.id.btnSubscribe);
            btnSubscribed = (RelativeLayout) view.findViewById(R.id.btnSubscribed);
            txtSubscribe = (TextView) view.findViewById(R.id.txtSubscribe);
            txtSubscribed = (TextView) view.findViewById(R.id.txtSubscribed);
            txtShowDescription = (TextView) view.findViewById(R.id.txtShowDescription);
        }
    }

    /**
     * The inflated root is cast to CardView, so both the sign-in and load-more layouts need a
     * CardView at their root.
     */
    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        CardView lytRow;
        TextView txtTitle;
        FrameLayout lytButton;

        public ButtonViewHolder(View view) {
            super(view);

            lytRow = (CardView) view;
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            lytButton = (FrameLayout) view.findViewById(R.id.lytButton);
        }
    }

    /**
     * Holds only the nested horizontal list; its layout manager and adapter are set on each bind
     * by setSeasonsTab.
     */
    public static class SeasonsTabViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recSeasons;

        public SeasonsTabViewHolder(View view) {
            super(view);

            recSeasons = (RecyclerView) view.findViewById(R.id.recSeasons);
        }
    }

    /**
     * Dividers need no binding, so this holder only wraps the inflated view.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds one episode row and its once-a-second progress refresh. The app and handler fields are
     * set only between startProgressTimer and stopProgressTimer.
     */
    public static class AudibleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Non-null only while the row is attached. The UI runnable posted by updateProgress checks
         * it, so work already queued after detach does nothing.
         */
        ListenMainApplication app = null;
        AudibleItem audible = null;
        Handler handler = null;

        RelativeLayout lytRow;
        TextView txtTitle, txtShow, txtInfo;
        ImageView imgPlay;
        ProgressBar prgListen;
        FrameLayout lytButton;

        /**
         * Each run calls updateProgress, which posts this same runnable again one second later, so
         * the refresh continues until its callbacks are removed.
         */
        private Runnable progressTimer = new Runnable() {
            public void run() {
                updateProgress();
            }
        };

        public AudibleViewHolder(View view) {
            super(view);

            // The row's root view is expected to be a RelativeLayout.
            lytRow = (RelativeLayout)view;
            imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtShow = (TextView) view.findViewById(R.id.txtShow);
            txtInfo = (TextView) view.findViewById(R.id.txtInfo);
            prgListen = (ProgressBar) view.findViewById(R.id.prgListen);
            lytButton = (FrameLayout) view.findViewById(R.id.lytButton);
        }

        /* ############################################################
         *
         * PUBLIC METHODS
         *
         */

        public void setAudible(AudibleItem audible) {
            this.audible = audible;
        }

        public void startProgressTimer() {
            // app and handler are set before updateProgress is called, because it reads app and
            // reschedules through handler. The Handler uses the looper of the calling thread,
            // which is the main thread when called from onViewAttachedToWindow.
            this.app = ListenMainApplication.getInstance();
            this.handler = new Handler();
            this.handler.postDelayed(progressTimer, 1000);
            // The progress bar is tinted with the app colour each time the row attaches.
            this.prgListen.setProgressTintList(ColorStateList.valueOf(app.getAppColor()));
            updateProgress();
        }

        public void stopProgressTimer() {
            // Clearing app first makes any UI runnable already posted skip its work.
            // removeCallbacks then drops every pending tick of progressTimer.
            this.app = null;
            this.handler.removeCallbacks(progressTimer);
            this.handler = null;
        }

        /* ############################################################
         *
         * PRIVATE METHODS
         *
         */

        private void updateProgress() {
            // Without an app or an episode, no progress is computed, but the next tick is still
            // scheduled.
            if ( app != null  &&  audible != null ) {
                final OnDemandInfo onDemandInfo = app.getOnDemandInfo(String.valueOf(audible.getId()));
                int progress = 0;
                if ( onDemandInfo != null  &&  onDemandInfo.duration > 0 ) {
                    // Same rule as in setAudible: 98 percent or more is shown as 100, so a nearly
                    // finished episode looks complete.
                    progress = onDemandInfo.position * 100 / onDemandInfo.duration;
                    if ( progress >= 98 )
                        progress = 100;
                }
                // Copied into a final local so the anonymous runnable below can capture it.
                final int finalProgress = progress;

                // The icon and bar changes are posted to the progress bar's view queue, so they
                // run on the UI thread after this tick returns.
                prgListen.post(new Runnable() {
                    public void run() {
                        // Check for nulls
                        if ( app != null ) {
                            if ( imgPlay != null ) {
                                if ( app.isAudiblePlaying(audible) )
                                    imgPlay.setImageResource(R.drawable.pause_small);
                                else
                                    imgPlay.setImageResource(R.drawable.play_small);
                            }
                            // The bar is set only when the value changed, which avoids redundant
                            // updates each second.
                            if ( prgListen.getProgress() != finalProgress)
                                prgListen.setProgress(finalProgress);
                        }
                    }
                });
            }
            // Reschedules the next tick one second from now; this is what keeps the refresh
            // running.
            handler.postDelayed(progressTimer, 1000);
        }
    }

    /**
     * Holds the "All" button and a horizontal list of subscribed shows. Its layout manager and
     * adapter are built once in the constructor, and setSubscriptionFilter only submits lists to
     * them.
     */
    public static class SubscriptionFilterViewHolder extends RecyclerView.ViewHolder {
        TextView btnAll;
        RecyclerView recItems;
        LinearLayoutManager subscriptionFilterLayoutManager;
        SubscriptionsFilterAdapter subscriptionFilterAdapter;

        public SubscriptionFilterViewHolder(View view) {
            super(view);

            recItems = (RecyclerView)view.findViewById(R.id.recItems);
            btnAll = (TextView)view.findViewById(R.id.btnAll);

            // The layout manager uses the application instance as its context, since the holder
            // keeps no activity reference.
            subscriptionFilterLayoutManager = new LinearLayoutManager(ListenMainApplication.getInstance());
            subscriptionFilterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            subscriptionFilterAdapter = new SubscriptionsFilterAdapter();

            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(subscriptionFilterLayoutManager);
            recItems.setAdapter(subscriptionFilterAdapter);
        }

        public void addObserver() {
        }

        public void deleteObserver() {
        }
    }
}
