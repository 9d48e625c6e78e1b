package com.norrilor.serendipity.api.opportunities;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The callback for Serendipity SDK media opportunities. This call back will be triggered to inform #requestMediaOpportunities
 * success or failure.
 */
public interface OnMediaOpportunitiesRetrievedListener {

    /**
     * Callback on media opportunities request success.
     *
     * @param mediaOpportunities The media opportunities list.
     */
    void onSuccess(@NonNull List<MediaOpportunity> mediaOpportunities);

    /**
     * Callback on media opportunities request error.
     *
     * @param error   The error type.
     * @param message The error message.
     */
    void onError(@NonNull MediaOpportunityError error, @NonNull String message);
}
