/*
 * Receives the finished recommendation result, which RecommendationLoader posts on the main
 * thread.
 */
package com.gallador.caresnet.quote;

public interface RecommendationCallback {
    void onResultReady(Object wrapper);
}
