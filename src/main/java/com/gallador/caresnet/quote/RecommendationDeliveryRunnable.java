/*
 * Carries the quotes, price table and rationale list computed on the loader's thread. When run, it
 * wraps them with the session's submission and analytics summary into a HealthQuoteWrapper for the
 * callback.
 */
package com.gallador.caresnet.quote;

import com.gallador.caresnet.quote.model.HealthQuoteWrapper;
import com.gallador.caresnet.quote.model.PriceTable;
import com.gallador.caresnet.quote.model.Quote;

import java.util.List;

class RecommendationDeliveryRunnable implements Runnable {

    final RecommendationLoader loader;
    final Quote primaryQuote;
    final Quote secondaryQuote;
    final PriceTable table;
    final List reasons;

    RecommendationDeliveryRunnable(RecommendationLoader loader, Quote primaryQuote, Quote secondaryQuote, PriceTable table, List reasons) {
        this.loader = loader;
        this.primaryQuote = primaryQuote;
        this.secondaryQuote = secondaryQuote;
        this.table = table;
        this.reasons = reasons;
    }

    @Override
    public void run() {
        // The submission and summary are read at delivery time on the main thread, not when the
        // loader finished computing.
        loader.callback.onResultReady(new HealthQuoteWrapper(this.primaryQuote, this.secondaryQuote, this.table, this.reasons, QuoteSession.getSubmission(this.loader.session), this.loader.session.buildAnalyticsSummary()));
    }
}
