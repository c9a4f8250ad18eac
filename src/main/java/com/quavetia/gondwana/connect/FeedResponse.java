package com.quavetia.gondwana.connect;

import com.quavetia.gondwana.models.Articles;

import java.util.List;

/**
 * Result of parsing a feed: the article list, or a failure message.
 */
public interface FeedResponse {

    void onParseSuccess(List<Articles> list);
    void onParseFailure(String message);
}
