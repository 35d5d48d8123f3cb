package com.gallador.caresnet.quote.model;

/**
 * QuoteWrapper holds a {@link Quote}, which may be absent.
 */
public class QuoteWrapper {
    /**
     * This may be null, and getQuote returns it as stored.
     */
    private Quote mQuote;

    public QuoteWrapper(Quote quote) {
        mQuote = quote;
    }

    /**
     * Gets the parsed {@link Quote}.
     *
     * @return the quote.
     */
    public Quote getQuote() {
        return mQuote;
    }

    /**
     * Sets the quote.
     *
     * @param quote - quote to set.
     */
    public void setQuote(Quote quote) {
        mQuote = quote;
    }
}
